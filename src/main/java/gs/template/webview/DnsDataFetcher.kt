/*
 * Converts a host name to an IP string by checking DnsCache first; on a miss it resolves with
 * BaseDns and caches the first address.
 */
package gs.template.webview

import android.text.TextUtils
import tv.athena.klog.api.Logger

object DnsDataFetcher {
    private const val TAG = "DnsDataFetcher"

    fun convertHostToIp( hostname: String): String {
        var ip = DnsCache.getInstance().getIp(hostname)
        // TextUtils.isEmpty treats null and "" alike as a miss. If the lookup yields no addresses,
        // the value read from the cache is returned as it was.
        if (TextUtils.isEmpty(ip)) {
            val addresses = BaseDns().lookup(hostname)
            if (!addresses.isEmpty()) {
                DnsCache.getInstance()
                    .putIp(hostname,addresses[0].hostAddress)
                ip = addresses[0]
                    .getHostAddress()
            }
        }

       Logger.d(TAG,"convertHostToIp $hostname, $ip")
        return ip
    }
}
