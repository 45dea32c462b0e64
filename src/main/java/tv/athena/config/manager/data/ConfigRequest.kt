/*
 * Builds the parameters for a configuration request from values the caller sets and from app,
 * device and network details. Those details are read once, when the object is constructed. The
 * praseRequestMap method then turns everything into a flat string map.
 */
package tv.athena.config.manager.data

import tv.athena.config.manager.AppConfig
import tv.athena.util.AppGlobals
import tv.athena.util.MarketUtils
import tv.athena.util.NetworkUtils
import tv.athena.util.PackageKeys

class ConfigRequest(
        var bssCode: String = AppConfig.mBssCode,
        var bssVersion: Long = 0,
        var bssMode: String = "all"
        , var extendInfo: String? = ""
        , var params: Map<String, String>? = null
) {


    /**
     * These initializers run during construction, and each one needs AppGlobals.getContext() to be
     * non-null, or the !! throws a NullPointerException.
     */
    private var version: String = PackageKeys.getPackageInfo(AppGlobals.getContext()!!).getVersionNameWithoutSnapshot()
    private var client = "android"
    private var osVersion = android.os.Build.VERSION.RELEASE
    private var market = MarketUtils.getMarket(AppGlobals.getContext()!!)
    private var net = NetworkUtils.getNetworkName(AppGlobals.getContext()!!)
    private var isp = NetworkUtils.getOperator(AppGlobals.getContext()!!)
    var model = android.os.Build.MODEL

    /**
     * Builds the request parameters; entries present in [params] take precedence over the defaults.
     */
    fun praseRequestMap(): Map<String, String> {
        // The result always has exactly these ten keys, and any other keys in params are dropped.
        // For example, params {"net": "wifi"} yields net "wifi" while the other nine keys keep
        // their field values.
        var map = mutableMapOf<String, String>()
        map["bssCode"] = params?.get("bssCode") ?: bssCode
        // The Long is turned into a string, so the default 0 becomes "0".
        map["bssVersion"] = params?.get("bssVersion") ?: bssVersion.toString()
        map["bssMode"] = params?.get("bssMode") ?: bssMode
        map["version"] = params?.get("version") ?: version
        map["client"] = params?.get("client") ?: client
        map["osVersion"] = params?.get("osVersion") ?: osVersion
        map["market"] = params?.get("market") ?: market
        map["net"] = params?.get("net") ?: net
        map["isp"] = params?.get("isp") ?: isp
        map["model"] = params?.get("model") ?: model
        return map
    }


}
