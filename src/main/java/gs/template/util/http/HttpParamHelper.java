package gs.template.util.http;

import android.os.Build;
import android.text.TextUtils;

import gs.template.util.CommonUtils;
import gs.template.util.DeviceUtils;
import gs.template.util.RuntimeContext;
import gs.template.util.hiido.HiidoManager;

/**
 * The values the app sends with its requests: country, device id, version, language, user agent.
 */
public class HttpParamHelper {

    /**
     * The server country, the system country while there is none.
     */
    public static String getCountry() {
        String country = CommonUtils.getServerCountry();
        return TextUtils.isEmpty(country) ? DeviceUtils.getSystemCountry() : country;
    }

    public static String getHiidoId() {
        return HiidoManager.getHiidoId();
    }

    /**
     * The client state header: platform, version and network type, e.g. "android;1.0.0;1".
     */
    public static String getStateStr() {
        return "android;" + getVersionName() + ";" + gs.template.util.NetworkUtil.getNetWorkType();
    }

    public static String getSysCountry() {
        return DeviceUtils.getSystemCountry();
    }

    public static String getSysLanguage() {
        return DeviceUtils.getSystemLanguage();
    }

    /**
     * "<package>/<version> (Android <release>; <model>)".
     */
    public static String getUA() {
        return RuntimeContext.getPackageName() + "/" + getVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getVersionName() {
        return RuntimeContext.getVersion();
    }
}
