/*
 * Reads SIM details through the telephony service. A missing service or a null answer becomes an
 * empty string, so callers never get null.
 */
package gs.template.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's country and operator code ("" without a SIM).
 */
public class TelephonyUtils {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimCountry(Context context) {
        TelephonyManager tm = manager(context);
        // getSystemService can give null when the service is unavailable, so each getter checks
        // the manager before calling it.
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null ? "" : country;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = manager(context);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
