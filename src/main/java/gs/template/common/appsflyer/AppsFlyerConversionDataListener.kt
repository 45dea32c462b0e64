/*
 * Receives attribution callbacks from the AppsFlyer SDK and logs each one under the AppsFlyerImpl
 * tag. Only successful install conversion data is passed on, to AppsFlyerImpl.reportAppsFlyer.
 */
package gs.template.common.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import tv.athena.klog.api.Logger

class AppsFlyerConversionDataListener : AppsFlyerConversionListener {
    override fun onAppOpenAttribution(attributionData: Map<String, String>) {
        Logger.i(AppsFlyerImpl.TAG, "onAppOpenAttribution:%s", attributionData.toString())

    }

    override fun onAttributionFailure(errorMessage: String) {
        Logger.i(AppsFlyerImpl.TAG, "onAttributionFailure: %s", errorMessage)
    }

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        Logger.i(AppsFlyerImpl.TAG, "onInstallConversionDataLoaded:%s", conversionData?.toString())
        // A null or empty map is still forwarded; reportAppsFlyer then sends an empty string.
        AppsFlyerImpl.reportAppsFlyer(conversionData)
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Logger.i(AppsFlyerImpl.TAG, "onInstallConversionFailure:%s", errorMessage)

    }
}
