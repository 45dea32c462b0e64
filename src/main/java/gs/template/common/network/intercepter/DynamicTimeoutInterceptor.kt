/*
 * Supplies OkHttp connect and read timeouts picked from tables indexed by network type, and
 * refreshes them whenever a network-change event arrives through the Sly message bus. The
 * constructor subscribes to the bus and seeds both values using type -1, which the lookup helpers
 * clamp to index 0. onNetworkChanged asks NetworkUtil for the current type and recomputes both
 * values. intercept then applies them to the chain. Read timeouts come from a separate table when
 * the server country is "IN", ignoring case.
 */
package gs.template.common.network.intercepter

import gs.template.util.CommonUtils
import gs.template.util.NetworkUtil
import gs.template.util.share.NetWorkEvent
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import java.util.concurrent.TimeUnit

/**
 * 根据网络情况动态设置 Retrofit 的超时
 *
 */
class DynamicTimeoutInterceptor : Interceptor {
    companion object {
        /**
         * Each table is indexed directly by the network type number, and any index outside
         * 0..size-1 falls back to entry 0.
         */
        private val NETWORK_CONNECT_TIMEOUTS = intArrayOf(10_000, 10_000, 15_000, 12_000, 10_000)
        private val NETWORK_READ_TIMEOUTS = intArrayOf(12_000, 8_000, 15_000, 10_000, 8_000)
        private val NETWORK_READ_TIMEOUTS_IN = intArrayOf(12_000, 8_000, 15_000, 10_000, 10_000)
    }

    private var connectTimeoutMillisSec = NETWORK_CONNECT_TIMEOUTS[0]
    private var readTimeoutMillisSec = NETWORK_READ_TIMEOUTS[0]
    /**
     * Stays -1 until the first NetWorkEvent, so the initial lookups resolve to index 0 (connect 10
     * 000 ms, read 12 000 ms).
     */
    private var curNetworkType: Int = -1;

    init {
        Sly.subscribe(this)
        readTimeoutMillisSec = readTimeoutFor(curNetworkType)
        connectTimeoutMillisSec = connectTimeoutFor(curNetworkType)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var chainX = chain

        // only override timeouts still left at the default of 10 seconds
        if (chainX.connectTimeoutMillis() == 10_000) {
            chainX = chainX.withConnectTimeout(connectTimeoutMillisSec, TimeUnit.MILLISECONDS)
        }
        if (chainX.readTimeoutMillis() == 10_000) {
            chainX = chainX.withReadTimeout(readTimeoutMillisSec, TimeUnit.MILLISECONDS)
        }
        // Each timeout is changed only if it equals exactly 10 000 ms, so a chain that already has
        // any other value keeps it.
        return chainX.proceed(chain.request())
    }

    @MessageBinding
    fun onNetworkChanged(event: NetWorkEvent) {
        val networkType = NetworkUtil.getNetWorkType()
        val lastNetworkType = curNetworkType

        curNetworkType = networkType
        // For example, type 2 yields connect 15 000 and read 15 000 ms, while type 7 is out of
        // range and yields 10 000 and 12 000 ms.
        connectTimeoutMillisSec = connectTimeoutFor(curNetworkType)
        readTimeoutMillisSec = readTimeoutFor(curNetworkType)

        Logger.i("DynamicTimeoutInterceptor", "Network Changed $lastNetworkType -> $networkType Timeout: $connectTimeoutMillisSec ReadTimeout: $readTimeoutMillisSec")
    }

    private fun connectTimeoutFor(networkType: Int):Int{
        var networkTypeValid = if (networkType < NETWORK_CONNECT_TIMEOUTS.size && networkType >= 0) networkType else 0

        return NETWORK_CONNECT_TIMEOUTS[networkTypeValid]
    }

    private fun readTimeoutFor(networkType: Int): Int {
        // The server country is read on every call, so the table choice is made per lookup; the
        // two tables differ only at index 4 (10 000 vs 8 000 ms).
        val readTimeouts = if ("IN".equals(CommonUtils.getServerCountry(), ignoreCase = true)) {
            NETWORK_READ_TIMEOUTS_IN
        } else {
            NETWORK_READ_TIMEOUTS
        }
        val networkTypeValid = if (networkType < readTimeouts.size && networkType >= 0) networkType else 0
        return readTimeouts[networkTypeValid]
    }

}
