package gs.template.common.process

import android.app.Application
import android.util.Log
import gs.template.common.launch.AppConfigInit
import gs.template.common.launch.startup.AppsFlyerInitTask
import gs.template.common.launch.startup.AssetsUnzipTask
import gs.template.common.launch.startup.DeepLinkTask
import gs.template.common.launch.startup.WebViewTask
import gs.template.common.launch.task.Task
import gs.template.common.launch.task.TaskRunner
import gs.template.common.launch.task.applicationio.ARouterTask
import gs.template.common.launch.task.applicationio.PushTask
import gs.template.common.network.NetworkInitTask
import tv.athena.klog.hide.config.LogConfig
import tv.athena.util.AppGlobals

/**
 * Base of the process inits: starts file logging, asks for the remote config (main process), then
 * runs the launch tasks of its process (see [TaskRunner]).
 */
open class BaseProcessInit : IProcessInit {

    override fun init(application: Application, processName: String) {
        LogConfig.setProcessTag("app").setLogLevel(if (AppGlobals.isDebug) Log.VERBOSE else Log.INFO).apply()
        if (this is MainProcessInit) {
            // before the network clients: their DNS reads the remote config
            AppConfigInit.initAppConfig()
        }
        TaskRunner.start(application, launchTasks())
    }

    override fun delayTask(application: Application) {
    }

    override fun onTerminate() {
    }

    private fun launchTasks(): List<Task> = when (this) {
        is MainProcessInit -> listOf(NetworkInitTask(), AppsFlyerInitTask(), ARouterTask(), AssetsUnzipTask(),
            DeepLinkTask(), WebViewTask())
        is PushProcessInit -> listOf(PushTask())
        else -> emptyList()
    }
}
