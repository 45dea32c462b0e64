package gs.template.common.process

import android.app.Application
import tv.athena.klog.api.Logger

/**
 * Usage tracking of the main process: the account (the app), the screenshot test switch, and the
 * tracking start. No tracking SDK is in this build, so the state is kept and logged only.
 */
object GioHelper {
    private const val TAG = "GioHelper"
    private var account: String? = null
    private var screenshotTest = false
    private var tracking = false

    fun initAccount(application: Application) {
        account = application.packageName
        Logger.i(TAG, "initAccount $account")
    }

    fun enableScreenshotTest() {
        screenshotTest = true
    }

    fun startTracking() {
        tracking = account != null
        Logger.i(TAG, "startTracking account=$account tracking=$tracking screenshotTest=$screenshotTest")
    }
}
