/*
 * Looks up the IWebService implementation through Axis during startup and initializes it with the
 * task context, skipping silently if none is registered.
 */
package gs.template.common.launch.startup

import android.content.Context
import gs.template.common.launch.task.applicationio.BaseApplicationIOTask
import mt.service.web.IWebService
import tv.athena.core.axis.Axis

class WebViewTask : BaseApplicationIOTask() {
    override fun run(context: Context) {
        val webService = Axis.getService(IWebService::class.java)
        webService?.init(context)
    }
}
