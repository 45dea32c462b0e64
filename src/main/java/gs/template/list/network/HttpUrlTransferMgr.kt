/*
 * Loads a comma-separated URL transfer list from speed-up config once at creation. The list is
 * reloaded each time refreshTransferList is called.
 */
package gs.template.list.network

import gs.template.util.AppConfigSpeedUpHelper
import tv.athena.klog.api.Logger
import java.util.concurrent.atomic.AtomicInteger

object HttpUrlTransferMgr {
    private var transferList: List<String> = emptyList()
    private val mFailedCount = AtomicInteger(0)

    init {
        updateTransferList()
        Logger.d("HttpUrlTransferMgr", "create ....")
    }

    internal fun refreshTransferList(httpUrlTransferMgr: HttpUrlTransferMgr) {
        httpUrlTransferMgr.updateTransferList()
    }

    private fun updateTransferList() {
        // An empty or missing value gives an empty list. For example, " a.com, ,b.com" gives
        // [a.com, b.com].
        transferList = AppConfigSpeedUpHelper.getString("http_url_transfer_list", "")
                .split(",")
                .filterNot { it.isBlank() }
                .map { it.trim() }
        Logger.i("HttpUrlTransferMgr", "TransferList:$transferList")
    }


}
