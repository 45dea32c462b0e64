/*
 * Shows a non-dismissable confirm dialog for a pending subscription and reports that it was shown.
 * Confirming sends the user to the Play Store subscriptions page for the given SKU. The dialog
 * hides itself when the billing proxy's purchased live data emits true. showDialog builds, shows
 * and observes in that order, and gotoGpSubscription runs only from the confirm listener.
 */
package gs.video.playbilling.ui

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import gs.template.util.widget.ConfirmDialog
import gs.video.playbilling.R
import mt.service.billing.IBillingProxyService
import mt.service.billing.IBillingReportService
import tv.athena.core.axis.Axis

class PendingSubscriptionDialog: ConfirmDialog() {
    fun showDialog(activity: FragmentActivity, sku:String) {
        // The show event is reported before the dialog is built; if the report service or its
        // billingReport is null, the ?. chain skips reporting and the dialog still shows.
        Axis.getService(IBillingReportService::class.java)?.billingReport?.pendingDialogShow(sku)
        val dialog = Builder()
                .title(activity.getString(R.string.pending_content))
                .canceledOnTouchOutside(false)
                .confirmText(activity.getString(R.string.process))
                .cancelText(activity.getString(R.string.later))
                .confirmListener(object : Builder.ConfirmListener {
                    override fun onConfirm() {
                        gotoGpSubscription(activity, sku)
                    }
                })
                .build()
        dialog.show(activity)
        // Without the proxy service or its live data the method returns here, so nothing will
        // auto-close the dialog and only the user's choice dismisses it.
        val purchase = Axis.getService(IBillingProxyService::class.java)?.isPurchasedLiveData ?: return
        // Close the dialog once the purchase is confirmed
        purchase.observe(activity, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Only an explicit true hides the dialog; false or null leaves it open.
                if(t == true){
                    dialog.hide()
                }
            }
        })
    }
    private fun gotoGpSubscription(context: Context, sku: String) {
        // Exceptions from parsing or starting the activity are caught and ignored, so a failed
        // launch leaves no error for the caller.
        try {
            // The SKU is inserted without encoding, e.g. sku "abc" in package "x.y" gives
            // ...subscriptions?sku=abc&package=x.y.
            val uriMarket = Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=${context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uriMarket)
            // Setting the package restricts resolution to the Play Store app, so a browser will
            // not open the link.
            intent.setPackage("com.android.vending")
            // NEW_TASK lets startActivity work even when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // resolveActivity returns null when no installed app handles the intent, which avoids
            // ActivityNotFoundException on startActivity.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                intent.data = Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=${context.packageName}")
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        } catch (e: Exception) {

        }
    }
}
