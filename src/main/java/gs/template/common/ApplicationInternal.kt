/*
 * Sets up each app process by its process name, skipping phoenix processes entirely and install
 * processes in onCreate. attachBaseContext runs first: it fills BasicConfig, then AppGlobals,
 * RuntimeContext and MultiDexHelper. onCreate then installs the RxJava error handler, gives
 * non-main processes their own WebView data directory, and runs the init objects chosen for this
 * process. currentProcessName reads the name cached in AppGlobals.sProcessName and falls back to
 * /proc or ActivityManager, so calls made before initContext stores a name take the slower path.
 */
package gs.template.common

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import com.ycloud.toolbox.util.StringUtils
import gs.template.common.launch.AndroidPUtils
import gs.template.common.process.BaseProcessInit
import gs.template.common.process.FileTransferProcessInit
import gs.template.common.process.MainProcessInit
import gs.template.common.process.PushProcessInit
import gs.template.common.process.UploadProcessInit
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.log.MLog
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.MultiDexHelper
import tv.athena.util.AppGlobals

open class ApplicationInternal : Application() {

    override fun onCreate() {
        super.onCreate()
        val processName = currentProcessName()
        // When the name cannot be found, neither skip applies and full init runs.
        if (null != processName) {
            // A substring test, so any process name containing ":phoenix" matches.
            if (processName.contains(phoenixProcessSuffix)) {
                Log.e(TAG, "isPhoenixProcess Skip ApplicationInternal Init!")
                return
            } else if (processName.contains(installProcessSuffix)) {
                Log.e(TAG, "Install Process Skip ApplicationInternal Init!")
                return
            }
        }


        // Installed before the process inits so RxJava errors raised during them reach this
        // handler.
        initRxJava()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val appProcName = Application.getProcessName()
            val packageName = packageName
            // The main process is named after the package, so only it keeps the default WebView
            // directory.
            if (packageName != appProcName) {
                // Android P and later reject a WebView data directory shared between processes, so
                // every non-main process gets its own suffix, such as "gs.sur.synonex:upload".
                WebView.setDataDirectorySuffix(appProcName)
            }
        }

        runProcessInits()
        AndroidPUtils.closeAndroidPDialog()
    }

    fun currentProcessName(): String? {
        // An empty cached name counts as missing, and each such call reads /proc again.
        return if (!StringUtils.isEmpty(AppGlobals.sProcessName)) AppGlobals.sProcessName else processNameFromProc()
    }

    // Reads the process name from /proc, falling back to the running app processes
    private fun processNameFromProc(): String? {
        try {
            val pid = android.os.Process.myPid()
            val file = File("/proc/$pid/cmdline")
            val reader = BufferedReader(FileReader(file))
            // If readLine returns null, trim throws, and the catch below falls back to
            // ActivityManager.
            var processName = reader.readLine()
            processName = processName.trim { it <= ' ' }
            reader.close()
            return processName
        } catch (e: Exception) {
            // The safe cast yields null rather than throwing when the service is unavailable.
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            return manager?.runningAppProcesses
                    ?.firstOrNull { it.pid == android.os.Process.myPid() }
                    ?.processName
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        val processName = currentProcessName()
        // Unlike onCreate, install processes are not skipped here, since MultiDexHelper receives
        // installProcessSuffix.
        if (null != processName && processName.contains(phoenixProcessSuffix)) {
            Log.e(TAG, "isPhoenixProcess Skip  attachBaseContext!")
            return
        }

        // Must come before initContext, because isDebuggable reads BasicConfig.
        initBasicConfig()
        // init context first
        initContext()

        RuntimeContext.init(this)
        MultiDexHelper.init(
                this,
                base,
                getMultiDexActivity(),
                installProcessSuffix
        )
    }

    private fun initBasicConfig() {
        BasicConfig.getInstance().setAppContext(this)
        BasicConfig.getInstance().setLogDir("logs")
        BasicConfig.getInstance().setRootDir("biugo")
    }

    // 初始化需要特定进程所做的事
    private fun runProcessInits() {
        val curProcess = currentProcessName() ?: ""
        MLog.info(TAG, "processInit processName:$curProcess")

        // Names must match exactly. The main process gets both Main and Push inits. Any other
        // name, including "" when the name is unknown, gets MainProcessInit.
        val processInits = when (curProcess) {
            "gs.sur.synonex" -> arrayOf<BaseProcessInit>(MainProcessInit(), PushProcessInit())
            "gs.sur.synonex:pushservice" -> arrayOf<BaseProcessInit>(PushProcessInit())
            "gs.sur.synonex:upload" -> arrayOf<BaseProcessInit>(UploadProcessInit())
            "gs.sur.synonex:FileTransferProcess" -> arrayOf<BaseProcessInit>(FileTransferProcessInit())
            else -> arrayOf<BaseProcessInit>(MainProcessInit())
        }

        // Inits run in array order, so in the main process MainProcessInit runs before
        // PushProcessInit.
        processInits.forEach {
            it.init(this, curProcess)
        }
    }

    fun runOnMainProcess(runable: Runnable) {
        val curProcess = currentProcessName() ?: ""
        // Runs the task synchronously on the calling thread, and only in the main process.
        // Elsewhere it is dropped.
        if (curProcess == "gs.sur.synonex") {
            runable.run()
        }
    }


    private fun getMultiDexActivity(): Class<*> {
        return LoadDexActivity::class.java
    }

    private fun initContext() {
        AppGlobals.init(this)
                .setPackageName(this.applicationInfo.packageName)
                .setProcessName(this.currentProcessName() ?: "")
                .setDebuggable(isDebuggable)
                .setMainProcess(StringUtils.equal(AppGlobals.sPackageName, AppGlobals.sProcessName))
    }

    private val isDebuggable: Boolean
        get() = BasicConfig.getInstance().isDebuggable()


    private fun initRxJava() {
        RxJavaPlugins.setErrorHandler(object : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                // Debug builds rethrow so that undelivered Rx errors crash visibly. Other builds
                // only log them.
                if (isDebuggable) {
                    throw RuntimeException(
                            "RxJava default error handler catches an exception, and rethrows", throwable)
                } else {
                    MLog.error("RxJava",
                            "RxJava default error handler catches exception, log only",
                            throwable)
                }
            }
        })
    }

    override fun onTrimMemory(level: Int) {
        // Errors thrown by the framework callbacks are logged and swallowed rather than crashing
        // the process.
        try {
            super.onTrimMemory(level)
        } catch (throwable: Throwable) {
            MLog.error(TAG, "onTrimMemory Error", throwable)
        }
    }

    override fun onLowMemory() {
        try {
            super.onLowMemory()
        } catch (throwable: Throwable) {
            MLog.error(TAG, "onLowMemory Error", throwable)
        }
    }


    private val installProcessSuffix: String
        get() = ":install"

    private val phoenixProcessSuffix: String
        get() = ":phoenix"

    companion object {
        private const val TAG = "ApplicationInternal"
    }
}
