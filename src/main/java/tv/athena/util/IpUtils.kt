package tv.athena.util

/**
 * Tells literal IP addresses from host names.
 */
object IpUtils {

    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    /** True for a dotted IPv4 address ("203.0.113.10") or an IPv6 literal ("::1", "[2001:db8::1]"). */
    @JvmStatic
    fun isIpAddress(host: String?): Boolean {
        if (host.isNullOrEmpty()) return false
        if (IPV4.matches(host)) return true
        val h = host.removePrefix("[").removeSuffix("]")
        return h.contains(':') && h.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' || it == ':' || it == '.' }
    }
}
