/*
 * Initialization for the push process: it runs BaseProcessInit.init first and then logs the
 * process name, with no setup of its own.
 */
package gs.template.common.process

import android.app.Application
import android.support.annotation.Keep
import tv.athena.klog.api.Logger

/**
 * 负责初始化推送进程的类
 */
@Keep
class PushProcessInit : BaseProcessInit() {
    companion object {
        private const val TAG = "PushProcessInit"
    }

    override fun init(application: Application, processName: String) {
        super.init(application, processName)
        Logger.i(TAG, "init processName = $processName")
    }
}
