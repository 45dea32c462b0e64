/*
 * Reacts to any config key change by running HttpProtocolMgr's protocol reload as a heavy task,
 * ignoring the new value.
 */
package gs.template.common.network

import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.util.taskexecutor.heavy

class ConfigKeyListener : ConfigKeyChangedCallBack {
    override fun keyChanged(valuse: String) {
        heavy { HttpProtocolMgr.updateProtocolConfigs() }.run()
    }
}
