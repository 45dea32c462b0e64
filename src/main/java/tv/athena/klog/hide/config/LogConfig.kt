/*
 * Collects logging settings in one shared object and hands them to LogWriter when apply runs.
 * Setters called before apply only store their values. The first apply sets the consume flag,
 * after which level and maximum size changes go straight to LogWriter and a new process tag is
 * ignored. apply picks the log directory, initialises and starts LogWriter with the stored
 * settings, then passes the logcat visibility to the ILog returned by Logger.getLog().
 */
package tv.athena.klog.hide.config

import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.ILogConfig
import tv.athena.klog.api.Logger
import tv.athena.klog.hide.writer.LogWriter
import tv.athena.util.AppGlobals
import tv.athena.util.PathProvider
import tv.athena.util.ProcessInfo
import tv.athena.util.file.FileChecker

/**
 * Log配置类，可设定Log级别等
 *
 */
object LogConfig : ILogConfig {

    private var TAG: String = "LogConfig"

    private var logPath: String? = null

    private var level = 0

    private var maxSize = 0

    private var logcatVisible = AppGlobals.isDebug

    private var logCacheMaxSize: Long = 100 * 1024 * 1024

    private var processTag = ""

    private var publicKey = ""

    /**
     * Turns from false to true once, inside apply; the setters read it to decide between storing a
     * value for later and forwarding it to LogWriter now.
     */
    private val consume = AtomicBoolean(false)

    override fun setProcessTag(processTag: String): ILogConfig = this.apply {
        if (!consume.get()) {
            val process = ProcessInfo.getProcessName() ?: ""
            // Example: tag "main" in process "com.app:push" becomes "main__com-app-push"; a null
            // process name yields "main__".
            LogConfig.processTag = processTag + "__" + process.replace(".", "-").replace(":", "-")
        }
    }

    override fun setLogLevel(level: Int): ILogConfig = this.apply {
        LogConfig.level = level

        if (consume.get()) {
            LogWriter.setLogLevel(level)
        }
    }

    override fun setMaxSize(maxSize: Int): ILogConfig = this.apply {
        LogConfig.maxSize = maxSize

        if (consume.get()) {
            LogWriter.setMaxSize(maxSize)
        }
    }

    fun getLogLevel() = level

    fun getLogPath() = logPath

    override fun setLogCacheMaxSize(maxSize: Long): ILogConfig = this.apply {
        logCacheMaxSize = maxSize
    }

    fun getLogCacheMaxSize() = logCacheMaxSize

    override fun apply() {
        Log.i(TAG, "apply")
        // getAndSet lets only the first call go on, even when callers race; every later call just
        // logs and returns.
        if (consume.getAndSet(true)) return

        if (logPath == null) {
            logPath = File(PathProvider.getDataDir(AppGlobals.getAppContext()), "logs").path
        }

        val path: String = logPath!!
        // If the data-dir path is not a usable directory, logs go to filesDir/logs instead, which
        // is created when missing.
        if (!FileChecker.isValidDir(path)) {
            val logFile = File(AppGlobals.getAppContext().filesDir, "logs")
            if (!logFile.exists()) {
                logFile.mkdirs()
            }
            logPath = logFile.absolutePath
        }

        Log.e("LogService", "path = " + logPath)

        LogWriter.init()
        LogWriter.setLogLevel(level)
        LogWriter.setMaxSize(maxSize)
        LogWriter.useConsoleLog(false)

        val mapDir = File(AppGlobals.getAppContext().filesDir, "log")
        LogWriter.start(logPath!!, mapDir.path, processTag, level, publicKey)

        val log = Logger.getLog()
        log?.setLogcatVisible(logcatVisible)
    }
}
