package tv.athena.util

/**
 * String checks.
 */
object StringUtils {

    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
