/*
 * Reloads HttpUrlTransferMgr's transfer list right away on the callback's thread.
 */
package gs.template.list.network

import tv.athena.config.manager.event.ConfigKeyChangedCallBack

class TransferConfigListener : ConfigKeyChangedCallBack {
    override fun keyChanged(valuse: String) {
        HttpUrlTransferMgr.refreshTransferList(HttpUrlTransferMgr)
    }
}
