package tv.athena.util.random

/**
 * printf-style formatting of log messages.
 */
object StringFormatter {

    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}
