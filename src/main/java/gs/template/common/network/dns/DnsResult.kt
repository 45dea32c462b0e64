/*
 * Holds the outcome of resolving one host name: its addresses, an optional error and a type code
 * for where the result came from. The companion's create functions build a result from a GSLB info
 * object, a ready address list, one dotted IPv4 string, or a copy of another result under a new
 * type. Address strings become four-byte arrays through parseIpv4Address. While the type is
 * TYPE_INIT, canAndSetLookup lets one caller claim the lookup, and setting any other type releases
 * that claim.
 */
package gs.template.common.network.dns

import com.yy.gslbsdk.DnsResultInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean

class DnsResult(val host: String) {
    annotation class DnsResultType

    /**
     * Used only by toString; an unknown code prints with its number after "WTF".
     */
    private val typeStr: String
        get() = when (type) {
            TYPE_GSLB_LOCAL -> "Gslb Local"
            TYPE_GSLB_REMOTE -> "Gslb Remote"
            TYPE_SYSTEM_DNS -> "System Dns"
            TYPE_DNS_CONFIG -> "Config Dns"
            TYPE_MEMORY_CACHE -> "Memory"
            TYPE_INIT -> "Init"
            TYPE_GSLB_ERROR -> "Error"
            TYPE_IP_DIRECT -> "ip direct"
            else -> "WTF $type"
        }

    private val isLookuping = AtomicBoolean(false)

    @DnsResultType
    var type: Int = TYPE_INIT
        /**
         * Shares the instance lock with canAndSetLookup, so a claim cannot interleave with a type
         * change. Setting TYPE_INIT leaves the claim flag as it is.
         */
        @Synchronized set(value) {
            if (value != TYPE_INIT) {
                isLookuping.set(false)
            }
            field = value
        }
    var list: List<InetAddress>? = null
    var error: UnknownHostException? = null

    @Synchronized
    fun canAndSetLookup(): Boolean {
        // Returns true to at most one caller while the type is TYPE_INIT; every later call returns
        // false until a non-init type clears the flag.
        return type == TYPE_INIT && !isLookuping.getAndSet(true)
    }

    val isSuccess: Boolean
        get() = list != null && !list!!.isEmpty()

    fun setIps(host: String, info: DnsResultInfo) {
        // A null mIps leaves the list null rather than empty.
        list = info.mIps?.asList()?.map {
            InetAddress.getByAddress(host, parseIpv4Address(it))
        }
    }

    override fun toString(): String {
        val b = StringBuilder()
        b.append("Host:").append(host).append(" ")
        b.append("Type:").append(typeStr).append(" ")
        b.append("Code:").append(hashCode()).append(" ")
        return b.toString()
    }

    companion object {
        private val IPV4_REGEX = "\\.".toRegex()

        const val TYPE_GSLB_LOCAL = 1

        const val TYPE_GSLB_REMOTE = 2

        const val TYPE_SYSTEM_DNS = 3

        const val TYPE_DNS_CONFIG = 4

        const val TYPE_MEMORY_CACHE = 5

        const val TYPE_IP_DIRECT = 6

        const val TYPE_INIT = 0

        const val TYPE_GSLB_ERROR = -2

        @Throws(UnknownHostException::class)
        fun create(host: String, info: DnsResultInfo?, @DnsResultType type: Int): DnsResult {
            return DnsResult(host).apply {
                this.type = type
                this.list = info?.mIps?.asList()?.map {
                    InetAddress.getByAddress(host, parseIpv4Address(it))
                }
            }
        }

        fun create(ipList: List<InetAddress>, @DnsResultType type: Int): DnsResult {
            // An empty list yields an empty host name.
            val host: String = ipList.firstOrNull()?.hostName ?: ""
            return DnsResult(host).apply {
                this.type = type
                this.list = ipList
            }
        }

        fun create(host: String, ips: String, @DnsResultType type: Int): DnsResult {
            return DnsResult(host).apply {
                this.type = type
                this.list = listOf(InetAddress.getByAddress(host, parseIpv4Address(ips)))
            }
        }

        fun create(result: DnsResult, @DnsResultType type: Int): DnsResult {
            return DnsResult(result.host).apply {
                this.type = type
                this.list = result.list
                this.error = result.error
                this.isLookuping.set(false)
            }
        }

        // Leaves all four bytes zero unless the address splits into exactly four parts
        fun parseIpv4Address(ips: String): ByteArray {
            val a = ByteArray(4)
            val split = ips.split(IPV4_REGEX)
            if (split.size == a.size) {
                split.forEachIndexed { i, v ->
                    a[i] = (v.toInt()).toByte()
                }
            }
            return a
        }
    }
}
