/*
 * Adds a fixed set of client, device, locale and network headers to each outgoing OkHttp request.
 * intercept copies the request and sets every entry from getHeaders, which assembles the values in
 * a fixed order. Time zone values are worked out once per interceptor instance and cached in two
 * fields. Values that fail checkValueLegal are either replaced by a default or URL-encoded.
 */
package gs.template.list.network.intercepter

import gs.template.util.BasicConfig
import gs.template.util.CommonUtils
import gs.template.util.DeviceUtils
import gs.template.util.NetworkUtils
import gs.template.util.http.HttpParamHelper
import okhttp3.Interceptor
import okhttp3.Response
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.TimeZone

class CommonHeaderInterceptor : Interceptor {

    companion object {
        val HIIDO_HDID_PREF_KEY = "HIIDO_HDID_PREF_KEY"
    }

    /**
     * Cached after the first call, so a later change of the device's default zone is not seen by
     * this instance.
     */
    private var timeZone: String? = null
    private var timeZoneId: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.newBuilder().method(
            original.method(),
            original.body()
        )
        val headers = getHeaders()
        for ((headerName, headerValue) in headers) {
            // header() replaces any value the request already had under the same name.
            request.header(headerName, headerValue)
        }
        return chain.proceed(request.build())
    }

    fun getHeaders(): Map<String, String> {
        // A null version, or one containing control or non-ASCII characters, is sent as "0.0.0".
        val appVersion = HttpParamHelper.getVersionName().let { if (checkValueLegal(it)) it else "0.0.0" }

        return LinkedHashMap<String, String>().apply {
            put("compAppid", "YOUR_APP_ID")
            put("X-compAppid", "YOUR_APP_ID")
            put("stype", "1")
            put("version", appVersion)
            put("hdid", HttpParamHelper.getHiidoId())
            put("machine", DeviceUtils.getSystemModel())
            put("osVersion", DeviceUtils.getSystemVersion())
            put("country", HttpParamHelper.getCountry())
            put("X-country", HttpParamHelper.getSysCountry())
            put("language", DeviceUtils.getSystemLanguage())
            put("netType", NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext).toString())
            put("traceid", CommonUtils.getCommonTraceId())
            put("X-Server-Env", CommonUtils.getServerEnv())
            put("timeZone", getTimeZoneId())
            put("timeZoneAlias", getTimeZone())
            put("channel", "BIUGOLITE")
        }
    }

    private fun getTimeZone(): String {
        if (timeZone == null) {
            // Uses the short daylight-time display name. For example, "GMT+05:30" is cut at the
            // colon to "GMT+05", while a name without a colon stays whole.
            timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
            val index = timeZone!!.indexOf(":")
            if (index > 0) {
                timeZone = timeZone!!.substring(0, index)
            }
            timeZone = getValueEncoded(timeZone)
        }
        return timeZone.toString()
    }

    private fun getTimeZoneId(): String {
        if (timeZoneId == null) {
            val tz = TimeZone.getDefault()
            // The zone id, for example "Asia/Kolkata", is usually plain ASCII and is then returned
            // unchanged.
            timeZoneId = getValueEncoded(tz.id)
        }
        return timeZoneId!!
    }

    /**
     * Null becomes the literal text "null". Legal values pass through unchanged, and anything else
     * is URL-encoded as UTF-8, giving "" if the encoding is unsupported.
     */
    private fun getValueEncoded(origin: String?): String {
        if (origin == null) {
            return "null"
        }
        if (!checkValueLegal(origin)) {
            return try {
                URLEncoder.encode(origin, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                ""
            }
        }
        return origin
    }

    private fun checkValueLegal(value: String?) : Boolean{
        return with(value) {
            if (this == null) {
                false
            } else {
                for (c in this) {
                    // Rejects C0 control characters other than tab, plus DEL and every character
                    // above it.
                    if ((c in '\u0000'..  '\u001f' && c != '\t') || c >= '\u007f') {
                        return@with false
                    }
                }
                true
            }
        }
    }
}
