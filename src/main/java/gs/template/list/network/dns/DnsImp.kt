/*
 * Resolves host names: an empty host or an IP literal is answered at once. Other hosts go first
 * through a two-minute result cache, then a cached GSLB lookup, then ConfigDns over RemoteDns.
 * Only successful results of types 1, 2 and 3 are stored in the shared concurrent cache, and they
 * are stored re-wrapped as type 5.
 */
package gs.template.list.network.dns

import com.yy.gslbsdk.HttpDnsService
import tv.athena.klog.api.Logger
import tv.athena.util.IpUtils
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class DnsImp(private val dnsService: HttpDnsService) : IDns {
    private val gslbCachedDns: GslbCachedDns = GslbCachedDns(dnsService)
    private val configDns: ConfigDns = ConfigDns(RemoteDns(dnsService))

    // 缓存
    private val mDnsCache: ConcurrentHashMap<String, DnsResultEntry> = ConcurrentHashMap<String, DnsResultEntry>()

    override fun lookup(host: String): DnsResult {
        if (host.isEmpty()) {
            return DnsResult.create(emptyList(), -2)
        }
        if (IpUtils.isIpAddress(host)) {
            // The literal is parsed as IPv4 and returned as type 6 without caching.
            return DnsResult.create(listOf(InetAddress.getByAddress(host, DnsResult.parseIpv4Address(host))), 6)
        }
        var dnsResult = lookupFromCache(host)
        // A cache miss or a failed GSLB result falls through to ConfigDns.
        if (!dnsResult.isSuccess) {
            dnsResult = lookupFromServer(host)
        }
        Logger.i("OkHttpDns", "lookup $dnsResult ")
        return dnsResult
    }

    fun lookupFromServer(host: String): DnsResult {
        val dnsResult = configDns.lookup(host)
        // Config fallback results have type 4, so putCache never stores them.
        putCache(host, dnsResult)
        Logger.i("OkHttpDns", "lookupFromServer $dnsResult ")
        return dnsResult
    }

    // 再从缓存中查找域名，或者再落地到一次
    fun lookupFromCache(host: String): DnsResult {
        val dnsCache = mDnsCache
        var dnsResult: DnsResult? = null

        val dnsCachedEntry = dnsCache.get(host)

        if (dnsCachedEntry != null) {
            // 缓存里有
            dnsResult = dnsCachedEntry.result
        }
        // An expired entry's result is kept here but still forces a fresh GSLB lookup below.
        if (dnsCachedEntry != null && dnsCachedEntry.isValid()) {
            // 缓存有效时使用缓存结果
            dnsResult = dnsCachedEntry.result!!
        }

        // A cached result is returned only when its entry is unexpired and successful.
        if (dnsResult == null || !dnsResult.isSuccess || dnsCachedEntry?.isValid() != true) {
            dnsResult = gslbCachedDns.lookup(host)
            putCache(host, dnsResult)
        }
        return dnsResult
    }

    private fun putCache(host: String, result: DnsResult) {
        // A cached result has type 5, so it is never re-stored and cannot extend its own expiry.
        if ((result.type == 2 || result.type == 3 || result.type == 1) && result.isSuccess) {
            mDnsCache.put(host, DnsResultEntry(result))
        }
    }

    internal class DnsResultEntry(result: DnsResult) {
        /**
         * Copies the result as type 5 so that callers can tell a cache hit.
         */
        var result: DnsResult? = DnsResult.create(result, 5)

        private var expiration: Long = 0L

        init {
            // Expiry is fixed at construction, two minutes later.
            this.expiration = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2)
        }

        fun isValid(): Boolean {
            return result != null && expiration > System.currentTimeMillis()
        }
    }

}
