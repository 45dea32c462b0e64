/*
 * Plain mutable holder of per-request network metrics, with numeric fields starting at zero,
 * strings empty, and protocol and exception null.
 */
package gs.template.common.network.monitor

import okhttp3.Protocol

class RequestMetrics {
    var url: String = ""
    val client: String = "okhttp"
    var protocol: Protocol? = null
    var connectTime: Int = 0
    /**
     * Starts at -1, unlike the other numeric fields, which start at zero.
     */
    var dnsType: Int = -1
    var scenes: String = ""
    var dnsTime: Int = 0
    var ttfb: Int = 0
    var waitTime: Int = 0
    var requestSize: Long = 0
    var respSize: Long = 0
    var totalTime: Long = 0
    var responseTime: Int = 0
    var code: Int = 0 // result code of the request
    var httpCode: Int = 0
    var exception: Exception? = null
    /**
     * Declared val, so traceId, requestTime and extra keep these defaults in every instance.
     */
    val traceId: String = ""
    val requestTime: Int = 0
    var retry: Int = 0
    var address: String = ""
    var host: String = ""
    var hostWithScheme: String = ""
    var path: String = ""
    var age: String = ""
    var contentType: String = ""
    val extra: String = ""
    var dnsIp: String = ""

    companion object
}
