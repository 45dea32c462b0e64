/*
 * Reports each app launch to HiidoSDK as times event 16001/0001, marking the launch by whether the
 * starting intent carried a pushId extra.
 */
package gs.template.common

import android.content.Intent
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.klog.api.Logger

object MainHiddoReport {

    fun reportAppLaunch(intent: Intent) {
        // The state stays "1" unless the intent has a pushId extra; then it becomes "2", and only
        // in that case is the id sent as key2.
        var pushState = "1"
        var pushId = 0L
        if (intent.hasExtra("pushId")) {
            pushState = "2"
            pushId = intent.getLongExtra("pushId", 0L)
        }
        val appLaunchTypeProperty = Property()
        appLaunchTypeProperty.putString("key1", pushState)
        if ("2" == pushState) {
            appLaunchTypeProperty.putString("key2", "" + pushId.toString())
        }
        Logger.d("hiido", "boot type $pushState")
        appLaunchTypeProperty.putString("key3", "BIUGOLITE")
        HiidoSDK.instance().reportTimesEvent(0L, "16001", "0001", appLaunchTypeProperty)
    }
}
