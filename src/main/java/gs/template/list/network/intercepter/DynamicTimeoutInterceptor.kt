/*
 * Sets OkHttp connect and read timeouts from the current network type. The constructor registers
 * with Sly, so network-change events rewrite the two timeout fields, and intercept applies them to
 * each call. The timeout tables are indexed by network type, and types outside their range use
 * index 0. The read table is swapped when the server country is "IN".
 */
package gs.template.list.network.intercepter

import gs.template.util.CommonUtils
import gs.template.util.NetworkUtil
import gs.template.util.share.NetWorkEvent
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import java.util.concurrent.TimeUnit

class DynamicTimeoutInterceptor : Interceptor {

    companion object {
        private val NETWORK_CONNECT_TIMEOUTS = intArrayOf(
            10_000, 10_000, 15_000, 12_000, 10_000
        )

        private val NETWORK_READ_TIMEOUTS = intArrayOf(
            12_000, 8_000, 15_000, 10_000, 8_000
        )

        private val NETWORK_READ_TIMEOUTS_IN = intArrayOf(
            12_000, 8_000, 15_000, 10_000, 10_000
        )
    }

    private var connectTimeoutMillisSec = NETWORK_CONNECT_TIMEOUTS[0]
    private var readTimeoutMillisSec = NETWORK_READ_TIMEOUTS[0]
    /**
     * Stays -1 until the first network event arrives.
     */
    private var curNetworkType = -1

    init {
        Sly.register(this)
        // -1 is out of range, so index 0 gives the start values of 12000 read and 10000 connect.
        readTimeoutMillisSec = getReadTimeOut(-1)
        connectTimeoutMillisSec = getTimeOut(-1)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var timeoutChain = chain
        // Only timeouts still left at 10 seconds are replaced by the per-network values
        if (chain.connectTimeoutMillis() == 10_000) {
            timeoutChain = timeoutChain.withConnectTimeout(connectTimeoutMillisSec, TimeUnit.MILLISECONDS)
        }
        // Read from timeoutChain, but withConnectTimeout does not change the read value, so it
        // still equals the chain's original.
        if (timeoutChain.readTimeoutMillis() == 10_000) {
            timeoutChain = timeoutChain.withReadTimeout(readTimeoutMillisSec, TimeUnit.MILLISECONDS)
        }
        return timeoutChain.proceed(chain.request())
    }

    @MessageBinding
    fun onNetworkChanged(event: NetWorkEvent) {
        // The event's contents are unused, and the type is re-read from NetworkUtil.
        val type = NetworkUtil.getNetWorkType()
        val oldType = curNetworkType
        curNetworkType = type
        connectTimeoutMillisSec = getTimeOut(type)
        readTimeoutMillisSec = getReadTimeOut(type)
        Logger.i(
            "DynamicTimeoutInterceptor",
            "Network Changed $oldType -> $type Timeout: $connectTimeoutMillisSec ReadTimeout: $readTimeoutMillisSec"
        )
    }

    /**
     * For example, type 2 gives 15000, while type 7 or -1 gives 10000.
     */
    private fun getTimeOut(type: Int) = NETWORK_CONNECT_TIMEOUTS[if (type >= NETWORK_CONNECT_TIMEOUTS.size || type < 0) 0 else type]

    private fun getReadTimeOut(type: Int): Int {
        // The comparison ignores case. The tables differ only at index 4, which gives 10000
        // instead of 8000.
        val array = if ("IN".equals(CommonUtils.getServerCountry(), true)) NETWORK_READ_TIMEOUTS_IN else NETWORK_READ_TIMEOUTS
        return array[if (type >= array.size || type < 0) 0 else type]
    }

}
