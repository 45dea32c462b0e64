/*
 * Cuts a URL at its first '?', unless the '?' is at index zero.
 */
package gs.template.common.network.monitor

/*
URL utilities
 */
object HttpUrlUtils {

    fun stripQuery(url: String): String {
        val n = url.indexOf('?')
        return if (n > 0) url.substring(0, n) else url
    }
}
