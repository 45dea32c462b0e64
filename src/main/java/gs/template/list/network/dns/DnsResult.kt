/*
 * Holds the outcome of resolving one host: its addresses, an optional error, and a type code
 * recording which source produced it. The factory functions build a result from an SDK response,
 * from a ready address list, or by copying another result under a new type. canAndSetLookup lets
 * one caller claim an unresolved result, and setting any type other than TYPE_INIT releases that
 * claim.
 */
package gs.template.list.network.dns

import com.yy.gslbsdk.DnsResultInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean

class DnsResult(val host: String) {

    var list: List<InetAddress>? = null

    var error: UnknownHostException? = null

    @DnsResultType
    var type: Int = TYPE_INIT
        /**
         * Setting a non-INIT type marks the lookup as finished, so it also clears the in-progress
         * flag.
         */
        @Synchronized set(value) {
            if (TYPE_INIT != value) isLookuping.set(false)
            field = value
        }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DnsResultType

    companion object {

        const val TYPE_INIT = 0
        const val TYPE_GSLB_LOCAL = 1
        const val TYPE_GSLB_REMOTE = 2
        const val TYPE_SYSTEM_DNS = 3
        const val TYPE_DNS_CONFIG = 4
        const val TYPE_MEMORY_CACHE = 5
        const val TYPE_IP_DIRECT = 6
        const val TYPE_GSLB_ERROR = -2

        private val IPV4_REGEX = Regex("\\.")

        @Throws(UnknownHostException::class)
        fun create(
                host: String,
                info: DnsResultInfo?,
                @DnsResultType type: Int
        ): DnsResult = DnsResult(host).apply {
            this.type = type
            // A null info or null mIps leaves list null, which isSuccess reports as failure.
            list = info?.mIps?.map {
                InetAddress.getByAddress(host, parseIpv4Address(it))
            }
        }

        fun create(
                ipList: List<InetAddress>,
                @DnsResultType type: Int
        ) = DnsResult(ipList.firstOrNull()?.hostName ?: "").apply {
            this.type = type
            list = ipList
        }

        fun create(
                result: DnsResult,
                @DnsResultType type: Int
        ) = DnsResult(result.host).apply {
            this.type = type
            list = result.list
            error = result.error
            isLookuping.set(false)
        }

        @Suppress("LoopToCallChain")
        fun parseIpv4Address(ips: String): ByteArray {
            // Input that does not split into exactly four parts leaves all four bytes zero, and a
            // non-numeric part throws NumberFormatException.
            val bs = ByteArray(4)
            ips.split(IPV4_REGEX).apply {
                if (size == bs.size) {
                    for (i in bs.indices) {
                        // toByte wraps values above 127. For example, "192" becomes -64, which has
                        // the unsigned bit pattern that InetAddress reads.
                        bs[i] = this[i].toInt().toByte()
                    }
                }
            }
            return bs
        }
    }

    private val isLookuping = AtomicBoolean(false)

    /**
     * This succeeds only while the type is TYPE_INIT and no one has claimed the lookup. Because
     * getAndSet is atomic, only one of several concurrent callers wins.
     */
    @Synchronized
    fun canAndSetLookup(): Boolean =
            TYPE_INIT == this.type && !isLookuping.getAndSet(true)

    val isSuccess: Boolean
        get() = list.run { this != null && isNotEmpty() }

    fun setIps(host: String, info: DnsResultInfo) {
        list = info.mIps?.map {
            InetAddress.getByAddress(host, parseIpv4Address(it))
        }
    }

    private fun getTypeStr() = when (type) {
        TYPE_INIT -> "Init"
        TYPE_GSLB_LOCAL -> "Gslb Local"
        TYPE_GSLB_REMOTE -> "Gslb Remote"
        TYPE_SYSTEM_DNS -> "System Dns"
        TYPE_DNS_CONFIG -> "Config Dns"
        TYPE_MEMORY_CACHE -> "Memory"
        TYPE_IP_DIRECT -> "ip direct"
        TYPE_GSLB_ERROR -> "Error"
        else -> "WTF $type"
    }

    override fun toString() = "Host:${host} Type:${getTypeStr()} Code:${hashCode()} "
}
