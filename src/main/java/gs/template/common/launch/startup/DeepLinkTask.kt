/*
 * Initializes the deep link service with the task context during startup when Axis resolves an
 * IDeeplinkService; otherwise it does nothing.
 */
package gs.template.common.launch.startup

import android.content.Context
import gs.template.common.launch.task.applicationio.BaseApplicationIOTask
import mt.service.appsflyer.IDeeplinkService
import tv.athena.core.axis.Axis

class DeepLinkTask : BaseApplicationIOTask() {
    override fun run(context: Context) {
        val service = Axis.getService(IDeeplinkService::class.java)
        service?.init(context)
    }
}
