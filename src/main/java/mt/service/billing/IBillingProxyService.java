/*
 * IBillingService extended with an active-day count, a Google Play billing flag and a
 * firstShowGuide hook.
 */
package mt.service.billing;

import android.content.Context;
import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface IBillingProxyService extends IBillingService {
	int getActiveDays();
	boolean isGooglePlayBilling();
	void firstShowGuide(@NotNull Context context);
}
