/*
 * Sends every log call to one LogImpl kept for the process, so callers use static methods wherever
 * the output ends up. Plain-message overloads pass the text as is, and format overloads pass the
 * format and its arguments to the ILog's format methods. The error forms route to e, or to eFormat
 * when arguments follow, and the e without a throwable passes null.
 */
package tv.athena.klog.api

import tv.athena.klog.hide.config.LogImpl

/**
 * The app's log calls. Each goes to the ILog (LogImpl: logcat, and the log file once LogConfig.apply()
 * has started the writer).
 */
object Logger {

    /**
     * Created on first use of Logger and never replaced, so getLog() always returns it despite its
     * nullable type.
     */
    private val log: ILog = LogImpl()

    @JvmStatic
    fun getLog(): ILog? = log

    @JvmStatic
    fun v(tag: String, message: String) = log.v(tag, message)

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) = log.v(tag, format, *args)

    @JvmStatic
    fun d(tag: String, message: String) = log.d(tag, message)

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) = log.d(tag, format, *args)

    @JvmStatic
    fun i(tag: String, message: String) = log.i(tag, message)

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) = log.i(tag, format, *args)

    @JvmStatic
    fun w(tag: String, message: String) = log.w(tag, message)

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) = log.w(tag, format, *args)

    @JvmStatic
    fun e(tag: String, message: String) = log.e(tag, message, null)

    @JvmStatic
    fun e(tag: String, message: String, e: Throwable?) = log.e(tag, message, e)

    /**
     * The throwable sits before the varargs, so every trailing argument is a format argument;
     * logWithThrowable makes the same call.
     */
    @JvmStatic
    fun e(tag: String, format: String, e: Throwable?, vararg args: Any?) = log.eFormat(tag, format, e, *args)

    @JvmStatic
    fun error(tag: String, message: String, e: Throwable?) = log.e(tag, message, e)

    @JvmStatic
    fun logWithThrowable(tag: String, format: String, e: Throwable?, vararg args: Any?) = log.eFormat(tag, format, e, *args)
}
