/*
 * Holds three MetricsReporter objects, each turning one RequestMetrics into a map of string
 * parameters and sending two HiidoSDK events. The first event carries the parameter map and
 * totalTime, keyed by the URL after HttpUrlUtils.stripQuery. The second records the result code.
 * The reporters differ in event ids and labels, in the set of keys they send, in what they key the
 * return-code event by and in when they log. Network type, country and host protocol are read
 * fresh on each report call, so they reflect the moment of reporting, not the moment of the
 * request.
 */
package gs.template.common.network.monitor

import com.yy.hiidostatis.api.HiidoSDK
import gs.template.common.network.HttpProtocolMgr
import gs.template.util.IActivityLifecycleService
import gs.template.util.RuntimeContext
import gs.template.util.http.HttpParamHelper
import java.net.URLEncoder
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

/*
Reporters for various metrics purposes
 */
object MetricsReporters {

    /**
     * Reporter for general HTTP requests; unlike the other two it also sends traceId, scenes,
     * retry and the app lifecycle flags, and it prefixes the error message with the exception
     * class.
     */
    val basicReporter = object : MetricsReporter {
        override fun report(data: RequestMetrics) {
            val url = HttpUrlUtils.stripQuery(data.url)
            // For an exception of class SocketTimeoutException with message "timeout" this gives
            // "SocketTimeoutException timeout "; a null message is rendered as "null" by the
            // string template, and no exception gives an empty string.
            val strErrMsg = data.exception?.let { "${it.javaClass.simpleName} ${it.message} " } ?: ""
            // Only errMsg and extra are URL-encoded as UTF-8; the other values are sent as-is.
            // When the lifecycle service cannot be found, appIsBackground falls back to true and
            // appIsForegroundLaunch falls back to false.
            val params = mapOf(
                "dns" to data.dnsTime.toString(),
                "dnsIp" to data.dnsIp,
                "dnsType" to data.dnsType.toString(),
                "client" to data.client,
                "ttfb" to data.ttfb.toString(),
                "connect" to data.connectTime.toString(),
                "request" to data.ttfb.toString(),
                "reqSize" to data.requestSize.toString(),
                "response" to data.responseTime.toString(),
                "respSize" to data.respSize.toString(),
                "code" to data.code.toString(),
                "httpCode" to data.httpCode.toString(),
                "errMsg" to URLEncoder.encode(strErrMsg, "utf-8"),
                "traceId" to data.traceId,
                "scenes" to data.scenes,
                "network" to tv.athena.util.NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext()).toString(),
                "callTime" to data.totalTime.toString(),
                "country" to HttpParamHelper.getCountry(),
                "requestProtocol" to HttpProtocolMgr.findHostProtocol(data.host),
                "waitTime" to data.waitTime.toString(),
				"appIsBackground" to (Axis.getService(IActivityLifecycleService::class.java)?.getAppIsBackGround()
						?: true).toString(),
				"appIsForegroundLaunch" to (Axis.getService(IActivityLifecycleService::class.java)?.getAppForegroundLaunch()
						?: false).toString(),
				"address" to data.address,
                "contentType" to data.contentType,
                "retry" to data.retry.toString(),
                "extra" to URLEncoder.encode(data.extra, "utf-8"),
                "experiment" to "",
                "protocol" to (data.protocol?.toString() ?: "")
            )

            HiidoSDK.instance().reportSrcData(50234, url, "HttpSpeed", data.totalTime, params)
            // The return-code event here is keyed by the stripped URL, so results are grouped per
            // path; the image and download reporters group by hostWithScheme instead.
            HiidoSDK.instance().reportReturnCode(50262, url, data.totalTime, data.code.toString())
            Logger.i("MetricsMonitor-Basic", "report: URL:$url Time: ${data.totalTime}  Extra: $params ")
        }
    }

    /**
     * Reporter for image loads; errMsg is the exception message alone, age is added, and traceId,
     * scenes, retry and the lifecycle flags are not sent.
     */
    val imageReporter = object : MetricsReporter {
        override fun report(data: RequestMetrics) {
            val url = HttpUrlUtils.stripQuery(data.url)
            val params = mapOf(
                "dns" to data.dnsTime.toString(),
                "dnsIp" to data.dnsIp,
                "dnsType" to data.dnsType.toString(),
                "client" to data.client,
                "ttfb" to data.ttfb.toString(),
                "connect" to data.connectTime.toString(),
                "request" to data.ttfb.toString(),
                "reqSize" to data.requestSize.toString(),
                "response" to data.responseTime.toString(),
                "respSize" to data.respSize.toString(),
                "code" to data.code.toString(),
                "httpCode" to data.httpCode.toString(),
                "errMsg" to URLEncoder.encode(data.exception?.message ?: "", "utf-8"),
                "network" to tv.athena.util.NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext()).toString(),
                "requestProtocol" to HttpProtocolMgr.findHostProtocol(data.host),
                "country" to HttpParamHelper.getCountry(),
                "waitTime" to data.waitTime.toString(),
                "callTime" to data.totalTime.toString(),
                "address" to data.address,
                "age" to data.age,
                "experiment" to "",
                "contentType" to data.contentType,
                "extra" to URLEncoder.encode(data.extra, "utf-8"),
                "protocol" to (data.protocol?.toString() ?: "")
            )

            HiidoSDK.instance().reportSrcData(50249, url, "Image", data.totalTime, params)
            HiidoSDK.instance().reportReturnCode(50263, data.hostWithScheme, data.totalTime, data.code.toString())
            // Only failed loads (non-zero code) are logged, and the log uses the full URL
            // including its query.
            if (0 != data.code) {
                Logger.d("MetricsMonitor-Image", "report Image : URL:${data.url} Time: ${data.totalTime}  Extra: $params ")
            }
            // Successful loads whose URL contains both "vdefault" and "/webp" also log a
            // comma-separated line of the URL, the time before the response phase and the response
            // time; for totalTime 300 and responseTime 120 it logs "url,180,120".
            if (data.url.contains("vdefault") && data.url.contains("/webp") && data.code == 0) {
                Logger.d("TestImageSpeed", "${data.url},${data.totalTime - data.responseTime},${data.responseTime}")
            }
        }
    }

    /**
     * Reporter for downloads; its keys match the image reporter's except that extra is not sent,
     * and every report is logged at info level whether it succeeded or failed.
     */
    val downloadReporter = object : MetricsReporter {
        override fun report(data: RequestMetrics) {
            val url = HttpUrlUtils.stripQuery(data.url)
            val params = mapOf(
                "dns" to data.dnsTime.toString(),
                "dnsIp" to data.dnsIp,
                "dnsType" to data.dnsType.toString(),
                "client" to data.client,
                "ttfb" to data.ttfb.toString(),
                "connect" to data.connectTime.toString(),
                "request" to data.ttfb.toString(),
                "reqSize" to data.requestSize.toString(),
                "response" to data.responseTime.toString(),
                "respSize" to data.respSize.toString(),
                "code" to data.code.toString(),
                "httpCode" to data.httpCode.toString(),
                "errMsg" to URLEncoder.encode(data.exception?.message ?: "", "utf-8"),
                "network" to tv.athena.util.NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext()).toString(),
                "requestProtocol" to HttpProtocolMgr.findHostProtocol(data.host),
                "country" to HttpParamHelper.getCountry(),
                "waitTime" to data.waitTime.toString(),
                "callTime" to data.totalTime.toString(),
                "address" to data.address,
                "contentType" to data.contentType,
                "age" to data.age,
                "experiment" to "",
                "protocol" to (data.protocol?.toString() ?: "")
            )
            HiidoSDK.instance().reportSrcData(50251, url, "Download", data.totalTime, params)
            HiidoSDK.instance().reportReturnCode(50250, data.hostWithScheme, data.totalTime, data.code.toString())
            Logger.i("MetricsMonitor-Download", "report Download: URL:$url Time: ${data.totalTime}  Extra: $params ")
        }
    }
}
