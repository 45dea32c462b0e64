package tv.athena.util

/**
 * URL checks.
 */
object UrlUtils {

    /** True for an http or https address (a file still to be downloaded), false for a local path. */
    @JvmStatic
    fun isNetworkUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))
}
