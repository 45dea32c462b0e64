/*
 * When the task runs, it registers the project logger with ARouter and then initialises ARouter
 * with the application.
 */
package gs.template.common.launch.task.applicationio

import android.app.Application
import android.content.Context
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.klog.api.Logger

class ARouterTask : BaseApplicationIOTask() {
    override fun run(context: Context) {
        initARouter(context)
    }

    //初始化ARouter
    private fun initARouter(context: Context) {
        System.currentTimeMillis()

        Log.i("MainProcessInit","BuildConfig.IS_DEBUG_PACKAGE = false")
        ARouter.setLogger(ARouterLogger("ARouter"))
        // If the application context is not an Application, the safe cast gives null and
        // ARouter.init is skipped without error.
        val application = context.applicationContext as? Application

        application?.let {
            Logger.i("ARouterTask", "ARouter.init")

            ARouter.init(it)
        }
        System.currentTimeMillis()
    }
}
