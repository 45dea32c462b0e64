/*
 * Resolves hostnames in layers. An empty host fails at once and an IP literal is wrapped directly.
 * Otherwise a two-minute in-memory cache and GslbCachedDns are tried, and only if neither gives a
 * success does ConfigDns query the resolver with its configured fallback. Successful results of
 * types 1, 2 or 3 are stored in mDnsCache, wrapped in DnsResultEntry.
 */
package gs.template.common.network.dns

import com.yy.gslbsdk.HttpDnsService
import java.net.InetAddress
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import tv.athena.klog.api.Logger
import tv.athena.util.IpUtils

class DnsImp(private val dnsService: HttpDnsService) : IDns {

    private val gslbCachedDns = GslbCachedDns(dnsService)

    private val configDns = ConfigDns(HttpDnsResolver(dnsService))

    /**
     * Holds per-host entries; as a ConcurrentHashMap it lets parallel lookups read and replace
     * entries without extra locking.
     */
    private val mDnsCache = ConcurrentHashMap<String, DnsResultEntry>()

    override fun lookup(host: String): DnsResult {
        if (host.isEmpty()) {
            return DnsResult.create(emptyList(), -2)
        }

        if (IpUtils.isIpAddress(host)) {
            return DnsResult.create(listOf(InetAddress.getByAddress(host, DnsResult.parseIpv4Address(host))), 6)
        }

        var result = lookupFromCache(host)
        if (!result.isSuccess) {
            result = lookupFromServer(host)
        }
        Logger.i("OkHttpDns", "lookup $result ")
        return result
    }

    fun lookupFromServer(host: String): DnsResult {
        val result = configDns.lookup(host)
        putCache(host, result)
        Logger.i("OkHttpDns", "lookupFromServer $result ")
        return result
    }

    fun lookupFromCache(host: String): DnsResult {
        val entry = mDnsCache[host]
        var result: DnsResult? = null
        // An expired entry is left in the map and ignored; it is replaced only when a later
        // successful result is cached.
        if (entry != null && entry.isValid) {
            result = entry.result!!
        }

        if (result == null || !result.isSuccess) {
            result = gslbCachedDns.lookup(host)
            putCache(host, result)
        }
        return result
    }


    private fun putCache(host: String, result: DnsResult) {
        // Other types are not cached, so, for example, a type 4 result from ConfigDns's fallback
        // is fetched again on the next lookup.
        if ((result.type == 2 || result.type == 3 || result.type == 1) && result.isSuccess) {
            mDnsCache[host] = DnsResultEntry(result)
        }
    }


    class DnsResultEntry(result: DnsResult) {
        var result: DnsResult? = DnsResult.create(result, 5)

        /**
         * An entry made at time t stays valid until t + 120000 ms.
         */
        var expiration = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2)

        val isValid: Boolean
            get() = result != null && expiration > System.currentTimeMillis()
    }


}
