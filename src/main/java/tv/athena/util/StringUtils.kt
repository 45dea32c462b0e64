package tv.athena.util

/** True for null or "". */
fun String?.isEmptyString(): Boolean = StringUtils.isEmpty(this)

/**
 * String checks.
 */
object StringUtils {

    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = isEmpty(text)
}
