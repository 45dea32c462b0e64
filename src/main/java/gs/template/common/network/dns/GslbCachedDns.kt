/*
 * Resolves a host through the GSLB service's asynchronous lookup and labels the result as a local
 * GSLB result.
 */
package gs.template.common.network.dns

import com.yy.gslbsdk.HttpDnsService
import java.net.UnknownHostException

internal class GslbCachedDns(private val dnsService: HttpDnsService) : IDns {

    @Throws(UnknownHostException::class)
    override fun lookup(host: String): DnsResult =
        DnsResult.create(host, dnsService.getIpsByHostAsync(host, true), DnsResult.TYPE_GSLB_LOCAL)
}
