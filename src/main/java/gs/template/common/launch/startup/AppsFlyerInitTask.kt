/*
 * Initializes the AppsFlyer service through Axis during startup, but only when the global app
 * context is an Application.
 */
package gs.template.common.launch.startup

import android.app.Application
import android.content.Context
import mt.service.billing.IAppsFlyerService
import tv.athena.core.axis.Axis
import tv.athena.util.AppGlobals

/**
 * init appsflyer
 */
class AppsFlyerInitTask : BaseApplicationMainTask() {
    override fun run(context: Context) {
        val application = AppGlobals.getContext()
        if (application is Application) {
            val appsFlyerService = Axis.getService(IAppsFlyerService::class.java)
            // The task's own context is passed to init, not the global one checked above; if Axis
            // resolves no service, nothing happens.
            appsFlyerService?.init(context)
        }
    }
}
