/*
 * Reads the active network from ConnectivityManager and maps it to a small code and a name. In
 * getNetworkType, no connected network gives 0, Wi-Fi gives 1 and any other non-mobile transport
 * gives 5; for mobile, the radio subtype picks 2G, 3G or 4G. getNetworkName indexes its name table
 * with that code, so the table must keep the code order.
 */
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * The device's network state. Types: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other.
 */
object NetworkUtils {

    /**
     * A null context or a missing service gives null, which callers read as not connected.
     */
    private fun activeNetwork(context: Context?): NetworkInfo? =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = activeNetwork(context)?.isConnected == true

    @JvmStatic
    fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val info = activeNetwork(context)
        if (info == null || !info.isConnected) return 0
        if (info.type == ConnectivityManager.TYPE_WIFI) return 1
        // Ethernet, Bluetooth and similar transports end here as other.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return 5
        // Example: an HSPA+ connection has subtype NETWORK_TYPE_HSPAP and gives 3; a subtype not
        // listed here, such as NR, falls to 5.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> 2
            TelephonyManager.NETWORK_TYPE_LTE -> 4
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> 3
            else -> 5
        }
    }

    /** The type as a name: "none", "wifi", "2g", "3g", "4g" or "other". */
    @JvmStatic
    fun getNetworkName(context: Context): String =
        arrayOf("none", "wifi", "2g", "3g", "4g", "other")[getNetworkType(context)]

    /** The mobile operator's name ("" without a SIM). */
    @JvmStatic
    fun getOperator(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperatorName ?: ""
}
