package gs.template.util;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

import gs.template.util.env.EnvUriSetting;
import gs.template.util.pref.SharedPrefUtils;

/**
 * Small helpers shared by the network and list code: the server country (the one chosen on the
 * debug country screen, "" while none is chosen), the server environment sent in headers, a trace
 * id per request, and a guard against double taps.
 */
public class CommonUtils {

    private static final String KEY_DEBUG_COUNTRY = "debug_server_country";
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    private static long sLastClickTime;

    public static String getServerCountry() {
        String country = SharedPrefUtils.getString(KEY_DEBUG_COUNTRY, "");
        return country == null ? "" : country;
    }

    public static void setDebugCountry(String country) {
        SharedPrefUtils.put(KEY_DEBUG_COUNTRY, country);
    }

    public static boolean isServerCountryEmpty() {
        return TextUtils.isEmpty(getServerCountry());
    }

    /**
     * Name of the server environment in use, lower case, e.g. "product".
     */
    public static String getServerEnv() {
        return EnvUriSetting.getUriSetting().name().toLowerCase(Locale.ENGLISH);
    }

    public static String getCommonTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * True when the previous call came less than half a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }
}
