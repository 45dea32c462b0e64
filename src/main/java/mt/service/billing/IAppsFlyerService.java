/*
 * Marketing report interface: fixed event methods for the purchase funnel, plus reportAppsFlyer,
 * which sends any event key with optional parameters.
 */
package mt.service.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marketing event reports (subscription page, purchase, launch) of the app.
 */
@Keep
public interface IAppsFlyerService {
	void init(@NotNull Context context);
	int getActiveDays();
	void handleLaunchIntent(@NotNull Activity activity, @Nullable Intent intent);
	void itemClick();
	void confirmClick();
	void purchaseSuccess(@NotNull String orderId);
	void clickMakeVideo();
	void playBilliingPage();
	void playBilliingEnabled(boolean enabled);
	void openMainPage();
	void reportAppsFlyer(@NotNull String eventKey, @Nullable Map<String, Object> params);
	/**
	 * Sends an event with no parameters by passing null as the map, so implementations of the
	 * two-argument form have to accept a null map.
	 */
	default void reportAppsFlyer(@NotNull String eventKey) {
		reportAppsFlyer(eventKey, null);
	}
}
