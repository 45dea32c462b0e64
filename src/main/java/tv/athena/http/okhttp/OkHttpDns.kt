package tv.athena.http.okhttp

import okhttp3.Dns
import tv.athena.http.api.IDns
import java.net.InetAddress

/**
 * okhttp dns, falls back to the system resolver when proxyDns returns null
 * @property proxyDns IDns
 */
class OkHttpDns(val proxyDns: IDns) : Dns {
    /**
     * Only null falls back to the system resolver. An empty list from proxyDns is returned as is.
     */
    override fun lookup(hostname: String?): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
    }
}
