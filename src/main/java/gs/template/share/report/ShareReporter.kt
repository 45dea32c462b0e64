/*
 * Sends analytics events through the HiidoSDK. Each method builds a Property whose key1 is always
 * "BIUGOLITE" and adds up to six more string fields. It then calls reportTimesEvent with 0 and a
 * fixed pair of id strings. The shown event and the dismiss event of the same dialog share the
 * first id.
 */
package gs.template.share.report

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.util.share.ShareIntent

object ShareReporter {

    fun reportShare(intent: ShareIntent?) {
        val prop = Property()
        prop.putString("key1", "BIUGOLITE")
        // A null intent still sends the event, carrying only key1.
        if (intent != null) {
            // Copies six ShareIntent fields as they are into key2 to key7, in this fixed order.
            prop.putString("key2", intent.needPay)
            prop.putString("key3", intent.userIsVip)
            prop.putString("key4", intent.blStrategy)
            prop.putString("key5", intent.biID)
            prop.putString("key6", intent.dispatchID)
            prop.putString("key7", intent.strategy)
        }

        HiidoSDK.instance().reportTimesEvent(
            0,
            "14101",
            "0052",
            prop
        )
    }

    fun reportAppLaunch() {
        val prop = Property()
        prop.putString("key1", "BIUGOLITE")

        HiidoSDK.instance().reportTimesEvent(
            0,
            "10002",
            "0001",
            prop
        )
    }

    fun reportGuideDismiss(type: String) {
        val prop = Property()
        prop.putString("key1", "BIUGOLITE")
        // key2 carries the dismissal code from NoizzGpGuideDialog, for example "1".
        prop.putString("key2", type)

        HiidoSDK.instance().reportTimesEvent(
            0,
            "10002",
            "0002",
            prop
        )
    }

    fun reportRateShown() {
        val prop = Property()
        prop.putString("key1", "BIUGOLITE")

        HiidoSDK.instance().reportTimesEvent(
            0,
            "10003",
            "0001",
            prop
        )
    }

    fun reportRateDismiss(type: String) {
        val prop = Property()
        prop.putString("key1", "BIUGOLITE")
        // key2 carries the rating from RateGuideDialog as text: "0" to "5", or "99".
        prop.putString("key2", type)

        HiidoSDK.instance().reportTimesEvent(
            0,
            "10003",
            "0002",
            prop
        )
    }
}
