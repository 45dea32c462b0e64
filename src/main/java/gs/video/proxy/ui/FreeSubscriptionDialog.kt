package gs.video.proxy.ui

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import gs.video.proxy.R
import mt.service.billing.IBillingConfigService
import tv.athena.core.axis.Axis

/**
 * Shown on the first back press of the subscription page: the free trial once more. "Try" buys the
 * selected product of the page, "close" leaves the user on the page.
 */
class FreeSubscriptionDialog : DialogFragment() {

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.billing_dialog_free_subscription, container, false)
        val texts = Axis.getService(IBillingConfigService::class.java)?.freeTryIntfoTextList
        if (!texts.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.free_sub_content)?.text = texts.joinToString("\n")
        }
        view.findViewById<View>(R.id.free_sub_try)?.setOnClickListener {
            dismissAllowingStateLoss()
            activity?.findViewById<View>(R.id.purchase_button)?.performClick()
        }
        view.findViewById<View>(R.id.free_sub_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return view
    }
}
