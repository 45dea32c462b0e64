package tv.athena.util.common

/**
 * Emptiness checks.
 */
object BlankUtil {

    /** True for null, "" or only whitespace. */
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    /** True for null or an empty collection. */
    @JvmStatic
    fun isBlank(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
