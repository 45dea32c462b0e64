package gs.template.common.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import tv.athena.klog.api.Logger

/**
 * Link tracking through AppsFlyer: a launch intent that carries a link is reported as a link open.
 */
object AppsFlyerHelper {
    private const val TAG = "AppsFlyerHelper"
    private var application: Application? = null

    fun init(application: Application) {
        this.application = application
    }

    fun handleLaunchIntent(activity: Activity, intent: Intent?) {
        if (application == null || intent?.data == null) {
            return
        }
        Logger.i(TAG, "handleLaunchIntent ${intent.data}")
        AppsFlyerLib.getInstance().sendDeepLinkData(activity)
    }
}
