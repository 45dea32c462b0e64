/*
 * Collects per-call network timing and outcome metrics from OkHttp events and forwards them to a
 * MetricsReporter. callStart creates a MonitorData keyed by the Call in a synchronized map. Later
 * events look that entry up and record start timestamps, or add elapsed SystemClock.uptimeMillis
 * durations for DNS, connect and response phases. callEnd or callFailed removes the entry and
 * calls its report, which fills in URL, host, retries, wait time and a resolved error code before
 * handing the RequestMetrics to the reporter. Events for a call without an entry do nothing
 * because every lookup goes through a safe call.
 */
package gs.template.common.network.monitor

import android.annotation.SuppressLint
import android.os.SystemClock
import android.support.v4.util.ArrayMap

import gs.template.common.network.dns.DnsResolver
import gs.template.common.network.dns.DnsResult
import gs.template.util.BasicConfig
import gs.template.util.NetworkUtils

import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Collections

import javax.net.ssl.SSLException

import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

import org.apache.http.conn.ConnectTimeoutException

import tv.athena.klog.api.Logger

/**
 * okhttp 监听器
 */
class MetricsMonitorListener(private val reporter: MetricsReporter) : EventListener(), CallRetryTracker {

    /**
     * Holds the metrics for one call. A start field of zero means no phase of that kind is open.
     * Each end method only measures when its start field is positive, then resets it to zero. So
     * an end with no matching start is ignored, and repeated phases on the same call add up in the
     * += totals.
     */
    private inner class MonitorData(private val call: Call) {
        private var callTime = 0L
        private var dnsStartTime = 0L
        private var connectStartTime = 0L
        private var requestStartTime = 0L
        private var responseStartTime = 0L
        private var retryCount = 0
        private val callStartTime = SystemClock.uptimeMillis()
        /**
         * A value of -1 means not yet measured. The first of markDnsStart or connectionAcquired
         * sets it and later ones leave it alone. For example, with the call started at 1000 ms and
         * DNS starting at 1030 ms, waitingTime becomes 30.
         */
        private var waitingTime = -1
        val metricsData = RequestMetrics()

        init {
            // Tags the metrics with the request's "scene" header, or an empty string when that
            // header is absent.
            metricsData.scenes = call.request().header(SCENE_TYPE) ?: ""
        }

        fun markDnsStart() {
            dnsStartTime = SystemClock.uptimeMillis()
            if (waitingTime < 0) {
                waitingTime = (SystemClock.uptimeMillis() - callStartTime).toInt()
            }
        }

        fun countRetry() {
            retryCount++
        }

        fun dnsEnd(dnsResult: DnsResult?) {
            if (dnsStartTime > 0) {
                metricsData.dnsTime += (SystemClock.uptimeMillis() - dnsStartTime).toInt()
                metricsData.dnsType = dnsResult?.type ?: 0
                // Only the first resolved address is kept; a null result or empty list gives an
                // empty string.
                metricsData.dnsIp = (dnsResult?.list?.firstOrNull()?.hostAddress) ?: ""
                dnsStartTime = 0L
            }
        }

        fun connectStart() {
            connectStartTime = SystemClock.uptimeMillis()
        }

        fun connectEnd() {
            if (connectStartTime > 0) {
                metricsData.connectTime += (SystemClock.uptimeMillis() - connectStartTime).toInt()
                connectStartTime = 0L
            }
        }

        fun connectionAcquired(connection: Connection?) {
            try {
                // Reading the socket address is wrapped in try so a failure here is only logged
                // and never breaks the call.
                metricsData.address = connection?.socket()?.inetAddress?.hostAddress ?: ""
            } catch (e: Throwable) {
                Logger.i("MetricsMonitorListener", "Error Host $e")
            }
            if (waitingTime < 0) {
                waitingTime = (SystemClock.uptimeMillis() - callStartTime).toInt()
            }
        }

        fun requestStart() {
            requestStartTime = SystemClock.uptimeMillis()
        }

        /**
         * Measures from header start to header end but leaves requestStartTime set, so requestEnd
         * can later overwrite ttfb with a span that also covers the body write.
         */
        fun requestHeaderEnd() {
            if (requestStartTime > 0) {
                metricsData.ttfb = (SystemClock.uptimeMillis() - requestStartTime).toInt()
            }
        }

        fun requestEnd(size: Long) {
            if (requestStartTime > 0) {
                metricsData.ttfb = (SystemClock.uptimeMillis() - requestStartTime).toInt()
                requestStartTime = 0L
                metricsData.requestSize = size
            }
        }

        fun responseStart() {
            responseStartTime = SystemClock.uptimeMillis()
        }

        fun responseEnd(size: Long) {
            if (responseStartTime > 0) {
                metricsData.responseTime += (SystemClock.uptimeMillis() - responseStartTime).toInt()
                responseStartTime = 0L
                metricsData.respSize = size
            }
        }

        /**
         * Closes any open response and DNS phase before a new DNS phase or before a failure is
         * reported. With no response phase open, responseEnd does nothing; otherwise it records
         * respSize as -1.
         */
        fun urlTransferFinish() {
            responseEnd(-1)
            dnsEnd(DnsResult.create("", "", -2))
        }

        /**
         * Called once, after the entry has been removed from the map; any exception while filling
         * fields is logged rather than thrown into OkHttp.
         */
        fun report(ioe: IOException? = null) {
            try {
                if (callStartTime > 0) {
                    callTime = SystemClock.uptimeMillis() - callStartTime
                }
                if (metricsData.url.isEmpty()) {
                    metricsData.url = call.request().url().toString()
                }
                // httpCode here is whatever responseHeadersEnd stored, so a call that failed
                // before receiving headers is classified by the exception alone.
                metricsData.code = resolveErrorCode(ioe, call, metricsData.httpCode)
                metricsData.host = call.request().url().host()
                metricsData.hostWithScheme =
                    call.request().url().scheme() + "://" + metricsData.host
                metricsData.waitTime = waitingTime
                metricsData.retry = retryCount
                metricsData.path = call.request().url().encodedPath()
                metricsData.totalTime = SystemClock.uptimeMillis() - callStartTime
                metricsData.exception = ioe
                this@MetricsMonitorListener.report(metricsData)
            } catch (e: Throwable) {
                Logger.e("MetricsMonitorListener", "Connect Host Failed", e)
            }
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class NetworkScenes

    companion object {
        /**
         * Request header name read in MonitorData's init to fill metricsData.scenes.
         */
        const val SCENE_TYPE = "scene"
    }

    /**
     * Synchronized because OkHttp may deliver events for different calls on different threads;
     * each entry lives from callStart until callEnd or callFailed removes it.
     */
    private val callMonitors = Collections.synchronizedMap(ArrayMap<Call, MonitorData>())

    override fun callStart(call: Call) {
        callMonitors[call] = MonitorData(call)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        callMonitors.remove(call)?.report()
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        // Open phases are closed first so their durations are included in the report sent on the
        // next line.
        callMonitors[call]?.urlTransferFinish()
        callMonitors.remove(call)?.report(ioe)
    }

    override fun onRetry(call: Call) {
        // Only counts while the call's entry still exists; a retry after removal is dropped.
        callMonitors[call]?.countRetry()
    }

    override fun dnsStart(call: Call, domainName: String) {
        // A new DNS lookup first closes any DNS or response phase left open by an earlier attempt
        // on the same call.
        callMonitors[call]?.urlTransferFinish()
        callMonitors[call]?.markDnsStart()
    }

    override fun dnsEnd(call: Call, domainName: String, list: MutableList<InetAddress>?) {
        // The list OkHttp passes is ignored; type and IP come from DnsResolver.lookup for the same
        // domain, and a null result gives type 0.
        val dnsResult = DnsResolver.lookup(domainName)
        callMonitors[call]?.dnsEnd(dnsResult)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        callMonitors[call]?.requestStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        callMonitors[call]?.requestHeaderEnd()
    }

    override fun responseHeadersStart(call: Call) {
        callMonitors[call]?.responseStart()
    }

    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        callMonitors[call]?.responseEnd(byteCount)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        // Protocol, status code, Content-Type and Age are stored so report can classify the
        // result; missing headers become empty strings.
        callMonitors[call]?.metricsData?.protocol = response.protocol()
        callMonitors[call]?.metricsData?.httpCode = response.code()
        callMonitors[call]?.metricsData?.contentType =
            response.header("Content-Type", "") ?: ""
        callMonitors[call]?.metricsData?.age = response.header("Age", "") ?: ""
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        callMonitors[call]?.requestEnd(byteCount)
    }

    override fun connectStart(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?
    ) {
        callMonitors[call]?.connectStart()
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?
    ) {
        callMonitors[call]?.connectEnd()
    }

    override fun connectionAcquired(call: Call, connection: Connection?) {
        callMonitors[call]?.connectionAcquired(connection)
    }

    override fun connectFailed(
        call: Call?,
        address: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?
    ) {
        // A failed connect attempt still closes the connect phase, so its time counts toward
        // connectTime.
        callMonitors[call]?.connectEnd()
    }

    @SuppressLint("MissingPermission")
    private fun resolveErrorCode(e: IOException?, call: Call, httpCode: Int): Int = when {
        call.isCanceled() -> -6
        e == null && httpCode in 200..299 -> 0
        e != null || httpCode <= 0 -> when (e) {
            is UnknownHostException -> {
                if (!NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().appContext)) -9 else -7
            }
            else -> if (!NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().appContext)) {
                -8
            } else {
                when (e) {
                    is ConnectException -> -1
                    is ConnectTimeoutException -> -11
                    is SocketTimeoutException -> {
                        // a timeout while connecting is counted as a connect timeout
                        if (e.message?.contains("failed to connect to") == true) {
                            -11
                        } else {
                            -3
                        }
                    }
                    is SSLException -> -4
                    is SocketException -> -10
                    else -> -2
                }
            }
        }
        else -> httpCode
    }

    /**
     * Swallows any reporter failure so metrics delivery can never propagate an error back into the
     * OkHttp event flow.
     */
    fun report(data: RequestMetrics) {
        try {
            reporter.report(data)
        } catch (e: Throwable) {
            Logger.e("MetricsMonitorListener", "report failed?", e)
        }
    }
}
