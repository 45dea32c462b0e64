/*
 * Hands the UI the billing proxy service, which is looked up once through Axis at construction.
 * Its three LiveData streams and its purchase and query calls are passed through unchanged.
 * gotoSubcriptionActivity opens the subscription screen only after a fixed series of checks:
 * network, billing support, readiness, existing purchase and the first-subscription config. It
 * reports each outcome to the billing report service. clickGuideButton sends the user to the main
 * screen whenever that series of checks refuses.
 */
package gs.video.proxy.viewmodel

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter

import gs.template.util.NetworkUtil
import gs.template.util.pref.SharedPrefUtils
import gs.video.proxy.R
import gs.video.proxy.data.BillingProxyConfig
import gs.video.proxy.ui.SubcriptionActivity

import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.BillingIntent
import mt.service.billing.IAppsFlyerService
import mt.service.billing.IBillingProxyService
import mt.service.billing.IBillingReport
import mt.service.billing.IBillingReportService

import org.json.JSONException

import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class BillingViewModel(application: Application) : AndroidViewModel(application) {
    private val LOG_TAG = "BillingViewModel"

    private val billingProxyService: IBillingProxyService
    val augmentedSkuDetailsLiveData: LiveData<List<AugmentedSkuDetails>>
    val isPurchasedLiveData: LiveData<Boolean>
    val isReadyLiveData: LiveData<Boolean>

    init {
        // The !! makes construction throw if Axis returns no IBillingProxyService. The three
        // LiveData fields below are all taken once from this same instance.
        billingProxyService = Axis.getService(IBillingProxyService::class.java)!!
        augmentedSkuDetailsLiveData = billingProxyService.augmentedSkuDetailsLiveData
        isPurchasedLiveData = billingProxyService.isPurchasedLiveData
        isReadyLiveData = billingProxyService.isReadyLiveData
    }

    /**
     * The Boolean result and any JSONException come straight from the proxy service's
     * makePurchase.
     */
    @Throws(JSONException::class)
    fun makePurchase(activity: FragmentActivity, billingIntent: BillingIntent): Boolean {
        return billingProxyService.makePurchase(activity, billingIntent)
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(LOG_TAG, "onCleared")
    }

    fun isPurchased(): Boolean = billingProxyService.isPurchased()

    fun isBillingSupport(): Boolean = billingProxyService.isBillingSupport()

    fun isReady(): Boolean = billingProxyService.isReady()

    fun queryPurchase() {
        billingProxyService.queryPurchasesAsync()
    }

    fun isGooglePlayBilling(): Boolean = billingProxyService.isGooglePlayBilling()

    /**
     * Returns true only when SubcriptionActivity was launched. Each false path reports its reason
     * through gotoSubActivity(false, ...), and the launch path reports (true, null). The checks
     * stop at the first failure, so a device that is offline and also lacks billing support
     * reports only "network error".
     */
    fun gotoSubcriptionActivity(activity: Activity, requestCode: Int): Boolean {
        if (!NetworkUtil.isAvailable(activity)) {
            Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            val billingReportService = Axis.getService(IBillingReportService::class.java)
            billingReportService?.billingReport?.gotoSubActivity(false, "network error")
            return false
        }
        val appsFlyerService = Axis.getService(IAppsFlyerService::class.java)
        // AppsFlyer is told the billing-support result before the support check below, so this
        // call happens even when that check then refuses.
        appsFlyerService?.playBilliingEnabled(isBillingSupport())
        if (!isBillingSupport()){
            Toast.makeText(activity, R.string.billing_unavailabe, Toast.LENGTH_SHORT).show()
            val billingReportService = Axis.getService(IBillingReportService::class.java)
            billingReportService?.billingReport?.gotoSubActivity(false, "billing not supprot")
            return false
        }
        if (!isReady()) {
            val billingReportService = Axis.getService(IBillingReportService::class.java)
            billingReportService?.billingReport?.gotoSubActivity(false, "data not ready")
            return false
        }
        // A user who has already purchased sees the success toast, yet the method still returns
        // false and opens no screen.
        if (isPurchased()) {
            Toast.makeText(activity, R.string.sub_success, Toast.LENGTH_SHORT).show()
            val billingReportService = Axis.getService(IBillingReportService::class.java)
            billingReportService?.billingReport?.gotoSubActivity(false, "user already purchased")
            return false
        }
        // When the config does not support a first subscription, the preferences mark this as not
        // the first subscription and set the count to 1. No screen is opened.
        if (!BillingProxyConfig.supportFirstSub()) {
            SharedPrefUtils.put(R.string.pref_key_first_subscription, false)
            SharedPrefUtils.put(R.string.pref_key_subscription_count, 1)
            val billingReportService = Axis.getService(IBillingReportService::class.java)
            billingReportService?.billingReport?.gotoSubActivity(false, "service config first billing not support")
            return false
        }
        // The show count and the launch time in epoch milliseconds, stored as a string, are
        // written just before the launch.
        SharedPrefUtils.put("sp_show_count", 1)
        SharedPrefUtils.put("sp_show_sub_time", System.currentTimeMillis().toString())
        SubcriptionActivity.launch(activity, requestCode)
        val billingReportService = Axis.getService(IBillingReportService::class.java)
        billingReportService?.billingReport?.gotoSubActivity(true, null)
        return true
    }

    fun clickGuideButton(activity: Activity) {
        // Falls back to the main screen when the subscription page is not shown
        if (!gotoSubcriptionActivity(activity, 10086)) {
            // Any refusal, including no network or an existing purchase, routes to the main
            // activity. The request code is passed only to SubcriptionActivity.launch.
            ARouter.getInstance().build("/main/mainActivity").navigation(activity as Context)
        }
    }
}
