package gs.template.common.appsflyer

import android.app.Application
import com.appsflyer.AppsFlyerLib
import com.yy.hiidostatis.api.HiidoSDK
import gs.template.util.hiido.HiidoManager
import gs.template.util.thread.TaskExecutor
import tv.athena.klog.api.Logger

class AppsFlyerHdidReceiver(private val application: Application) : HiidoSDK.HdidReceiver {
    override fun onHdidReceived(hdid: String?) {
        if (hdid == null) return
        TaskExecutor.runInUIThread {
            // A null hdid skips this block, so neither the customer id nor the second startTracking
            // call happens.
            AppsFlyerImpl.setCustomerUserId(hdid)
            AppsFlyerLib.getInstance().startTracking(application, AppsFlyerImpl.APPSFLYER_KEY)
            Logger.i(AppsFlyerImpl.TAG, "init execute startTracking hdid=" + HiidoManager.getHiidoId())
        }
    }
}
