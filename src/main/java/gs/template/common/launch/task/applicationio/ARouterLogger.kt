/*
 * Routes the routing library's log output to the project's Logger at matching levels and keeps
 * each caller's tag; monitor messages go to info under the fixed ARouterMonitor tag.
 */
package gs.template.common.launch.task.applicationio

import com.alibaba.android.arouter.utils.DefaultLogger
import tv.athena.klog.api.Logger

class ARouterLogger(tag: String) : DefaultLogger(tag) {

    override fun monitor(message: String) {
        Logger.i("ARouterMonitor",message)
    }

    override fun warning(tag: String, message: String) {
        Logger.w(tag,message)
    }

    override fun info(tag: String, message: String) {
        Logger.i(tag,message)

    }

    override fun error(tag: String, message: String) {
        Logger.e(tag,message)
    }

    override fun debug(tag: String, message: String) {
        Logger.d(tag,message)
    }



}
