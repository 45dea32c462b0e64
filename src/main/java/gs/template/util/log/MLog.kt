package gs.template.util.log

import tv.athena.klog.api.Logger

/**
 * printf-style log calls of the app, written through the klog Logger (console and log file).
 * The message is formatted with the args; a Throwable given as the last arg also has its stack
 * trace written.
 */
object MLog {

    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        Logger.d(tag, format(format, args))
    }

    @JvmStatic
    fun info(tag: String, format: String, vararg args: Any?) {
        Logger.i(tag, format(format, args))
    }

    @JvmStatic
    fun warn(tag: String, format: String, vararg args: Any?) {
        Logger.w(tag, format(format, args))
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        warn(tag, format, *args)
    }

    @JvmStatic
    fun error(tag: String, format: String, vararg args: Any?) {
        Logger.e(tag, format(format, args), args.lastOrNull() as? Throwable)
    }

    private fun format(format: String, args: Array<out Any?>): String {
        return if (args.isEmpty()) format else String.format(format, *args)
    }
}
