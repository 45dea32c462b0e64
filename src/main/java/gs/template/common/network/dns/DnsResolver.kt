package gs.template.common.network.dns

import java.util.concurrent.ConcurrentHashMap

/**
 * The last DNS result of each host the app's DNS resolved, kept so the request metrics can tell how an address was
 * found (type, first IP).
 */
object DnsResolver {
    private val results = ConcurrentHashMap<String, DnsResult>()

    fun recordResult(host: String, result: DnsResult) {
        results[host] = result
    }

    fun lookup(host: String): DnsResult? = results[host]
}
