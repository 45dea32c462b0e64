/*
 * Wraps an injected IBillingService and forwards most billing calls to it unchanged, adding a few
 * checks of its own. Purchase state is not taken from the wrapped service: it is combined from the
 * Play and third-party billing services that Axis returns. Showing a pending dialog and opening
 * the subscription screen are first checked against BillingProxyConfig flags. The count of active
 * days is read from CommonPref.
 */
package gs.video.proxy.billing2

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import gs.template.util.RuntimeContext
import tv.athena.util.pref.CommonPref
import gs.video.proxy.R
import gs.video.proxy.data.BillingProxyConfig
import gs.video.proxy.ui.SubscriptionGuideActivity
import gs.video.proxy.util.Combiner
import gs.video.proxy.util.LiveDataUtils
import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.BillingIntent
import mt.service.billing.IBillingProxyService
import mt.service.billing.IBillingService
import mt.service.billing.IPlayBillingService
import mt.service.billing.IThirdPartyBillinngService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

/**
 * Acts as both the proxy interface and a plain IBillingService, so callers can use it in place of
 * the wrapped service.
 */
class BillingProxy(val billingService: IBillingService) :
    IBillingProxyService, IBillingService {

    override fun isPurchased(): Boolean {
        // A service that Axis does not return counts as not purchased. Because of the ||, the
        // third-party service is only looked up when Play reports false.
        val google = Axis.getService<IPlayBillingService>(IPlayBillingService::class.java)
        return (google?.isPurchased() ?: false) ||
                (Axis.getService<IThirdPartyBillinngService>(IThirdPartyBillinngService::class.java)?.isPurchased()
                    ?: false)
    }

    override fun isGooglePlayBilling(): Boolean {
        // Depends on the runtime type of the injected service, not on what Axis returns.
        return billingService is IPlayBillingService
    }

    override fun firstShowGuide(context: Context) {
        SubscriptionGuideActivity.start(context)
    }

    override fun showPendingDialog(activity: FragmentActivity, sku: String) {
        // When the flag is off, the call returns without showing anything.
        if (!BillingProxyConfig.guidePending) return
        billingService.showPendingDialog(activity, sku)
    }

    override fun getActiveDays(): Int {
        // The key comes from a string resource, and the result is 0 when nothing is stored under
        // it.
        return CommonPref.instance().getInt(
            RuntimeContext.getApplicationContext().getString(R.string.playbilling_active_date), 0)
    }

    override fun getIsPurchasedLiveData(): LiveData<Boolean> {
        val google =
            Axis.getService<IPlayBillingService>(IPlayBillingService::class.java)?.getIsPurchasedLiveData()
        val thirdparty =
            Axis.getService<IThirdPartyBillinngService>(IThirdPartyBillinngService::class.java)?.getIsPurchasedLiveData()
        // Purchased if either the play or the third-party billing reports a purchase
        return LiveDataUtils.combineLatest(google, thirdparty, object : Combiner<Boolean, Boolean, Boolean> {
            // Null values from either source count as false, so p = null and p2 = true gives true.
            // Each combined value is logged at warning level.
            override fun apply(p: Boolean?, p2: Boolean?): Boolean {
                Logger.w(TAG, "play purchased = ${p ?: false}, thirdparty purchased = ${p2 ?: false}")
                return (p ?: false) ||  (p2 ?: false)
            }
        })
    }

    companion object {
        /**
         * Used as the tag for the log line written in getIsPurchasedLiveData.
         */
        private const val TAG = "BillingProxy"
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////          不应直接使用Google Play Billing接口，采用如下接口替代         ///////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    override fun pendingOrderLiveData(): LiveData<String> {
        return billingService.pendingOrderLiveData()
    }

    override fun queryPurchasesAsync() {
        billingService.queryPurchasesAsync()
    }

    override fun getSubscriptionPolicy(context: Context): String {
        return billingService.getSubscriptionPolicy(context)
    }

    override fun init(application: Context) {
        return billingService.init(application)
    }

    override fun getAugmentedSkuDetailsLiveData(): LiveData<MutableList<AugmentedSkuDetails>> {
        return billingService.getAugmentedSkuDetailsLiveData()
    }

    override fun isReady(): Boolean {
        return billingService.isReady()
    }

    override fun getIsReadyLiveData(): LiveData<Boolean> {
        return billingService.getIsReadyLiveData()
    }

    override fun gotoSubActivity(context: Context, billingIntent: BillingIntent): Boolean {
        // When first subscription is not supported, the user sees a short toast and the wrapped
        // service is never called.
        if (!BillingProxyConfig.supportFirstSub()) {
            Toast.makeText(context,
                R.string.billing_unavailabe,
                Toast.LENGTH_SHORT).show()
            return false
        }
        return billingService.gotoSubActivity(context, billingIntent)
    }

    override fun makePurchase(activity: FragmentActivity,
                              billingIntent: BillingIntent
    ): Boolean {
        // Unlike gotoSubActivity, this makes no supportFirstSub check before delegating.
        return billingService.makePurchase(activity, billingIntent)
    }

    override fun isBillingSupport(): Boolean {
        return billingService.isBillingSupport()
    }

    override fun canPay(): Boolean {
        return billingService.canPay()
    }

    override fun justGotoSubActivity(activity: Activity,
                                     billingIntent: BillingIntent
    ): Boolean {
        // Skips the supportFirstSub check and the toast that gotoSubActivity applies.
        return billingService.justGotoSubActivity(activity, billingIntent)
    }
}
