/*
 * Resolves hosts through HttpDnsService by calling getIpsByHostAsync with the flag true, and wraps
 * the returned addresses in a DnsResult tagged TYPE_GSLB_LOCAL.
 */
package gs.template.list.network.dns

import com.yy.gslbsdk.HttpDnsService
import java.net.UnknownHostException

class GslbCachedDns(
        private val dnsService: HttpDnsService
) : IDns {

    @Throws(UnknownHostException::class)
    override fun lookup(host: String): DnsResult {
        val info = dnsService.getIpsByHostAsync(host, true)
        return DnsResult.create(host, info, DnsResult.TYPE_GSLB_LOCAL)
    }
}
