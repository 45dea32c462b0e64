/*
 * Rebuilds HttpProtocolMgr's protocol list through the heavy task helper when its config key
 * changes.
 */
package gs.template.list.network

import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.util.taskexecutor.heavy

class RegisterConfigListener : ConfigKeyChangedCallBack {
    override fun keyChanged(valuse: String) {
        heavy { HttpProtocolMgr.refreshProtocolConfigs(HttpProtocolMgr) }.run()
    }
}
