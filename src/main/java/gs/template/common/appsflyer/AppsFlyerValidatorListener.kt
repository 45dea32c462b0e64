/*
 * Logs the outcome of AppsFlyer in-app purchase validation under the AppsFlyerImpl tag. Neither
 * callback changes state or calls anything else.
 */
package gs.template.common.appsflyer

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener
import tv.athena.klog.api.Logger

class AppsFlyerValidatorListener : AppsFlyerInAppPurchaseValidatorListener {
    override fun onValidateInApp() {
        Logger.i(AppsFlyerImpl.TAG, "onValidateInApp: ")
    }

    override fun onValidateInAppFailure(error: String) {
        Logger.i(AppsFlyerImpl.TAG, "onValidateInAppFailure:%s", error)
    }
}
