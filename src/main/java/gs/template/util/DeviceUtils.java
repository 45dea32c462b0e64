package gs.template.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's model, system version, language and country, and the SIM's network code.
 */
public class DeviceUtils {

    /**
     * MCC+MNC of the SIM's operator, "" without a SIM.
     */
    public static String getMccMnc() {
        TelephonyManager tm = (TelephonyManager) RuntimeContext.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Language and country, e.g. "en_US".
     */
    public static String getSystemCountryLanguage() {
        return getSystemLanguage() + "_" + getSystemCountry();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
