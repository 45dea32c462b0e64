package mt.service.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deep links the app was opened with (campaign links): read at start and from the launch intent of
 * the main screen; the link's payload goes with a purchase as its developer payload.
 */
@Keep
public interface IDeeplinkService {
	void init(@NotNull Context context);
	void handleLaunchIntent(@NotNull Activity activity, @Nullable Intent intent);
	void setIsMainActivityCreated(boolean created);
	@NotNull
	String getPayload();
}
