/*
 * Initialization hook for the file transfer process: it logs the process name, then passes the
 * application and name on to BaseProcessInit.init. @Keep stops code shrinking from removing or
 * renaming the class.
 */
package gs.template.common.process

import android.app.Application
import android.support.annotation.Keep
import tv.athena.klog.api.Logger

/**
 * 文件传输进程初始化
 */
@Keep
class FileTransferProcessInit : BaseProcessInit() {

    companion object {
        const val TAG = "FileTransferProcessInit"
    }

    override fun init(application: Application, processName: String) {
        Logger.i(TAG, "init processName:$processName")
        super.init(application, processName)
    }
}
