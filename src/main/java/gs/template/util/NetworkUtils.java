/*
 * Every query looks up the active NetworkInfo afresh through activeInfo; no result is cached
 * between calls.
 */
package gs.template.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the active network. Network types: -1 no network, 0 connected by another kind of
 * network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 a network that is not connected yet.
 */
public class NetworkUtils {

    private static final int NET_NONE = -1;
    private static final int NET_OTHER = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_2G = 2;
    private static final int NET_3G = 3;
    private static final int NET_4G = 4;
    private static final int NET_NOT_CONNECTED = 5;

    private static NetworkInfo activeInfo(Context context) {
        // A null context falls back to the application context; with neither, callers see no
        // network.
        Context ctx = context != null ? context : RuntimeContext.getApplicationContext();
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null) {
            return NET_NONE;
        }
        // Order matters: a known but unconnected network gives 5 before its kind is checked.
        if (!info.isConnected()) {
            return NET_NOT_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_OTHER;
        }
        // Mobile subtypes map to a generation: the listed 2G subtypes give 2, LTE and NR give 4,
        // and every other subtype, unknown ones included, gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_4G;
            default:
                return NET_3G;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // Checks only the type, so a wifi network that is still connecting counts too.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiActive(Context context) {
        // Needs both the wifi type and a connected state; each of the two calls looks the network
        // up again.
        return isWifi(context) && isNetworkAvailable(context);
    }
}
