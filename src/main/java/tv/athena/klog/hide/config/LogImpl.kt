/*
 * Implements ILog by sending each message to two places: Android logcat when logcatVisible is on,
 * and LogWriter's file output. Logcat output ignores the configured level. File output for
 * verbose, debug and info first goes through shouldLog, which compares against the level held in
 * LogConfig. Error methods and the formatted w call write to the file without that check, and
 * w(tag, message) passes Log.WARN through shouldLog. Formatted variants call StringFormatter once
 * for each destination that takes the message.
 */
package tv.athena.klog.hide.config

import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.AppGlobals
import tv.athena.util.random.StringFormatter

class LogImpl : ILog {

    /**
     * setLogcatVisible can change this at any time; it controls logcat output only, never the
     * file.
     */
    private var logcatVisible: Boolean = AppGlobals.isDebug

    /**
     * For the verbose, debug and info priorities, returns whether the configured level is no
     * greater than that priority's level. For example, with a configured level of 4, a priority
     * whose level is 3 is dropped and one at 4 passes. Any other priority returns true.
     */
    private fun shouldLog(priority: Int): Boolean {
        val userLevel = LogConfig.getLogLevel()

        return if (priority == LogLevel.getVerboseLevel()) {
            userLevel <= LogLevel.getVerboseLevel()
        } else if (priority == LogLevel.getDebugLevel()) {
            userLevel <= LogLevel.getDebugLevel()
        } else if (priority == LogLevel.getInfoLevel()) {
            userLevel <= LogLevel.getInfoLevel()
        } else {
            true
        }
    }

    override fun setLogcatVisible(logcatVisible: Boolean) {
        this.logcatVisible = logcatVisible
    }

    /**
     * The message lambda is invoked separately for logcat and for the writer, so it can run twice,
     * once, or not at all.
     */
    override fun dLazy(tag: String, message: () -> Any?) {
        if (logcatVisible) {
            Log.d(tag, message().toString())
        }

        if (shouldLog(LogLevel.getDebugLevel())) {
            LogWriter.writeDebug(tag, "", "", 0, Thread.currentThread().id, message().toString())
        }
    }

    override fun v(tag: String, format: String, vararg args: Any?) {
        if (logcatVisible) {
            val s = StringFormatter.format(format, *args)
            Log.v(tag, s)
        }

        if (shouldLog(LogLevel.getVerboseLevel())) {
            LogWriter.writeVerbose(tag, "", "", 0, Thread.currentThread().id, StringFormatter.format(format, *args))
        }
    }

    override fun v(tag: String, message: String) {
        if (logcatVisible) {
            Log.v(tag, message)
        }

        if (shouldLog(LogLevel.getVerboseLevel())) {
            LogWriter.writeVerbose(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    override fun d(tag: String, format: String, vararg args: Any?) {
        if (logcatVisible) {
            Log.d(tag, StringFormatter.format(format, *args))
        }

        if (shouldLog(LogLevel.getDebugLevel())) {
            LogWriter.writeDebug(tag, "", "", 0, Thread.currentThread().id, StringFormatter.format(format, *args))
        }
    }

    override fun d(tag: String, message: String) {
        if (logcatVisible) {
            Log.d(tag, message)
        }

        if (shouldLog(LogLevel.getDebugLevel())) {
            LogWriter.writeDebug(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    override fun i(tag: String, format: String, vararg args: Any?) {
        if (logcatVisible) {
            val s = StringFormatter.format(format, *args)
            Log.i(tag, s)
        }

        if (shouldLog(LogLevel.getInfoLevel())) {
            LogWriter.writeInfo(tag, "", "", 0, Thread.currentThread().id, StringFormatter.format(format, *args))
        }
    }

    override fun i(tag: String, message: String) {
        if (logcatVisible) {
            Log.i(tag, message)
        }

        if (shouldLog(LogLevel.getInfoLevel())) {
            LogWriter.writeInfo(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    override fun w(tag: String, format: String, vararg args: Any?) {
        if (logcatVisible) {
            val s = StringFormatter.format(format, *args)
            Log.w(tag, s)
        }

        // Unlike the other w overload, this one writes to the file without consulting shouldLog.
        LogWriter.writeWarn(tag, "", "", 0, Thread.currentThread().id, StringFormatter.format(format, *args))
    }

    override fun w(tag: String, message: String) {
        if (logcatVisible) {
            Log.w(tag, message)
        }

        if (shouldLog(Log.WARN)) {
            LogWriter.writeWarn(tag, "", "", 0, Thread.currentThread().id, message)
        }
    }

    /**
     * When e is present, the same text, with the stack trace after "Exception occurs at", is built
     * for both destinations, and message() is evaluated for each.
     */
    override fun eLazy(tag: String, message: () -> Any?, e: Throwable?) {
        if (logcatVisible) {
            Log.e(tag, if (e != null) ("${message()} \nException occurs at ${Log.getStackTraceString(e)} \n") else "${message()}")
        }

        // Errors go to the file whatever level is configured.
        LogWriter.writeError(tag, "", "", 0, Thread.currentThread().id,
            if (e != null) ("${message()} \nException occurs at ${Log.getStackTraceString(e)} \n") else "${message()}")
    }

    override fun eFormat(tag: String, format: String, e: Throwable?, vararg args: Any?) {
        if (logcatVisible) {
            // The stack trace is appended after args are applied to the format string.
            Log.e(tag, if (e != null) StringFormatter.format(format, *args) + " \nException occurs at ${Log.getStackTraceString(e)}" else StringFormatter.format(format, *args))
        }

        LogWriter.writeError(tag, "", "", 0, Thread.currentThread().id,
            if (e != null) StringFormatter.format(format, *args) + " \nException occurs at ${Log.getStackTraceString(e)}" else StringFormatter.format(format, *args))
    }

    /**
     * With e null the message goes out unchanged; otherwise the text from Log.getStackTraceString
     * follows a newline and "Exception occurs at".
     */
    override fun e(tag: String, message: String, e: Throwable?) {
        if (logcatVisible) {
            Log.e(tag, if (e != null) "$message \nException occurs at ${Log.getStackTraceString(e)}" else message)
        }

        LogWriter.writeError(tag, "", "", 0, Thread.currentThread().id, if (e != null) "$message \nException occurs at ${Log.getStackTraceString(e)}" else message)
    }

}
