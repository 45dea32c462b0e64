/*
 * Initialization for the main process. After BaseProcessInit.init it sets up GioHelper's account,
 * screenshot test and tracking in that order. It then registers activity lifecycle callbacks
 * through the IActivityLifecycleService that Axis returns.
 */
package gs.template.common.process

import android.app.Application
import android.support.annotation.Keep
import gs.template.util.IActivityLifecycleService

/**
 * 主进程初始化
 */
@Keep
class MainProcessInit : BaseProcessInit() {

    companion object {
        const val TAG = "MainProcessInit"
    }

    override fun init(application: Application, processName: String) {
        super.init(application, processName)

        GioHelper.initAccount(application)
        GioHelper.enableScreenshotTest()
        GioHelper.startTracking()
        registerActivityLifecycle(application)
    }


    override fun onTerminate() {
        super.onTerminate()

        tv.athena.core.sly.Sly.unSubscribe(this)
    }

    private fun registerActivityLifecycle(app: Application) {
        val service = tv.athena.core.axis.Axis.getService(IActivityLifecycleService::class.java)
        // If Axis returns null, no lifecycle callbacks are registered.
        service?.registerActivityLifecycle(app)
    }
}
