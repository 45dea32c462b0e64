package tv.athena.klog.api

/**
 * The log calls Logger forwards to (LogImpl writes them to logcat and the log file).
 */
interface ILog {
    fun setLogcatVisible(logcatVisible: Boolean)
    fun dLazy(tag: String, message: () -> Any?)
    fun v(tag: String, format: String, vararg args: Any?)
    fun v(tag: String, message: String)
    fun d(tag: String, format: String, vararg args: Any?)
    fun d(tag: String, message: String)
    fun i(tag: String, format: String, vararg args: Any?)
    fun i(tag: String, message: String)
    fun w(tag: String, format: String, vararg args: Any?)
    fun w(tag: String, message: String)
    fun eLazy(tag: String, message: () -> Any?, e: Throwable?)
    fun eFormat(tag: String, format: String, e: Throwable?, vararg args: Any?)
    fun e(tag: String, message: String, e: Throwable?)
}
