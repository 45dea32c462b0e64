package tv.athena.klog.api

/**
 * Log levels, with android.util.Log's priority numbers.
 */
object LogLevel {
    @JvmStatic
    fun getVerboseLevel() = android.util.Log.VERBOSE

    @JvmStatic
    fun getDebugLevel() = android.util.Log.DEBUG

    @JvmStatic
    fun getInfoLevel() = android.util.Log.INFO
}
