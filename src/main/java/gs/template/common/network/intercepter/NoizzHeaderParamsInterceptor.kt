/*
 * Adds a fixed set of app, device, network and locale headers to every outgoing request. intercept
 * copies the request and appends each entry from getHeaders. getHeaders reads helper utilities and
 * two time-zone strings that are cached per instance. A value that is null, or has characters
 * outside printable ASCII, is replaced or URL-encoded first.
 */
package gs.template.common.network.intercepter

import gs.template.util.BasicConfig
import gs.template.util.CommonUtils
import gs.template.util.DeviceUtils
import gs.template.util.NetworkUtils
import gs.template.util.http.HttpParamHelper
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TimeZone
import okhttp3.Interceptor
import okhttp3.Response

class NoizzHeaderParamsInterceptor : Interceptor {
    /**
     * Computed on first use and reused for later requests handled by this instance.
     */
    private var timeZone: String? = null
    private var timeZoneId: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder().method(originalRequest.method(), originalRequest.body())
        val params = getHeaders()
        // addHeader appends, so a same-named header the caller already set stays beside the new
        // one.
        for ((key, value) in params) {
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }

    fun getHeaders(): Map<String, String> {
        var version: String? = HttpParamHelper.getVersionName()
        // A null or non-printable version name falls back to 0.0.0, which also guarantees the
        // non-null assertion below holds.
        if (!checkValueLegal(version)) {
            version = "0.0.0"
        }
        // A LinkedHashMap keeps insertion order, so the headers go out in the order listed.
        val headerMap: MutableMap<String, String> = LinkedHashMap()
        headerMap["compAppid"] = "YOUR_COMP_APP_ID"
        headerMap["x-compAppid"] = "YOUR_COMP_APP_ID"
        headerMap["stype"] = "1"
        headerMap["version"] = version!!
        headerMap["x-version"] = version
        headerMap["hdid"] = HttpParamHelper.getHiidoId()
        headerMap["machine"] = DeviceUtils.getSystemModel()
        headerMap["osVersion"] = DeviceUtils.getSystemVersion()
        headerMap["country"] = HttpParamHelper.getCountry()
        headerMap["X-country"] = HttpParamHelper.getSysCountry()
        headerMap["language"] = DeviceUtils.getSystemLanguage()
        headerMap["netType"] = NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext).toString()
        headerMap["traceid"] = CommonUtils.getCommonTraceId()
        headerMap["X-Server-Env"] = CommonUtils.getServerEnv()
        headerMap["timeZone"] = getTimeZoneId()
        headerMap["timeZoneAlias"] = getTimeZone()
        headerMap["channel"] = "BIUGOLITE"
        return headerMap
    }

    private fun getTimeZone(): String {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
            // Cut at the first colon only when it is past position 0; e.g. GMT+05:30 becomes
            // GMT+05.
            val index = timeZone!!.indexOf(":")
            if (index > 0) {
                timeZone = timeZone!!.substring(0, index)
            }
            this.timeZone = getValueEncoded(timeZone)
        }
        return timeZone.toString()
    }

    private fun getTimeZoneId(): String {
        if (timeZoneId == null) {
            val tz = TimeZone.getDefault()
            timeZoneId = getValueEncoded(tz.id)
        }
        return timeZoneId as String
    }

    private fun getValueEncoded(origin: String?): String {
        // Null becomes the literal text null. Legal values pass unchanged, and any other value is
        // URL-encoded as UTF-8, turning non-ASCII characters into percent escapes.
        if (origin == null) return "null"
        if (!checkValueLegal(origin)) {
            try {
                return URLEncoder.encode(origin, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                return ""
            }
        }
        return origin
    }

    private fun checkValueLegal(value: String?): Boolean {
        if (value == null) {
            return false
        }
        val max = value.length - 1
        for (i in 0..max) {
            val c = value[i]
            // Allows tab and characters 0x20 through 0x7E. Any other control character, or
            // anything from 0x7F up, rejects the value.
            if (c.code < 0x20 && c.code != 0x9 || c.code >= 0x7F) {
                return false
            }
        }
        return true
    }

    companion object {
        val HIIDO_HDID_PREF_KEY = "HIIDO_HDID_PREF_KEY"
    }
}
