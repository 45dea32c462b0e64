/*
 * Picks one billing backend at startup and forwards billing calls to it. init looks up the Play
 * and third-party billing services through Axis, wraps the chosen one in a BillingProxy, then
 * initializes whichever services exist. Every other override hands its call straight to that
 * proxy. init must therefore run first, or reading the lateinit proxy throws.
 */
package gs.video.proxy.billing2

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.content.Context
import android.support.v4.app.FragmentActivity
import mt.database.LocalBillingDb
import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.BillingIntent
import mt.service.billing.IBillingProxyService
import mt.service.billing.IBillingService
import mt.service.billing.IPlayBillingService
import mt.service.billing.IThirdPartyBillinngService
import org.json.JSONException
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = IBillingProxyService::class)
class BillingProxyServiceImpl : IBillingProxyService {

    private lateinit var localBillingDb: LocalBillingDb

    /**
     * Assigned once in init; any delegating method called before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingProxy : IBillingProxyService

    /**
     * The backend is chosen before either service's own init runs, so canThirdPartyPay is asked of
     * a not-yet-initialized third-party service.
     */
    override fun init(application: Context) {
        localBillingDb = LocalBillingDb.getInstance(application)
        val playBilling = Axis.getService(IPlayBillingService::class.java)
        val thirdPartyBilling = Axis.getService(IThirdPartyBillinngService::class.java)
        // Only third-party present picks third-party; only Play present picks Play; both present
        // lets canThirdPartyPay decide; neither present throws.
        billingProxy = if (playBilling == null && thirdPartyBilling != null) {
            // The cast throws ClassCastException if the registered service does not also implement
            // IBillingService.
            BillingProxy(thirdPartyBilling as IBillingService)
        } else if (thirdPartyBilling == null && playBilling != null) {
            BillingProxy(playBilling as IBillingService)
        } else if (playBilling != null && thirdPartyBilling != null) {
            // Both are available: prefer third-party billing when it can pay
            if (thirdPartyBilling.canThirdPartyPay()) {
                BillingProxy(thirdPartyBilling as IBillingService)
            } else {
                BillingProxy(playBilling as IBillingService)
            }
        } else {
            // With no backend registered, init fails and billingProxy stays unset.
            throw IllegalStateException("gradle must be contain play-billing or third-party-billing")
        }
        // Both available services are initialized, not just the one wrapped in the proxy.
        playBilling?.init(application)
        thirdPartyBilling?.init(application)
    }

    override fun firstShowGuide(context: Context) {
        return billingProxy.firstShowGuide(context)
    }

    override fun isPurchased(): Boolean {
        return billingProxy.isPurchased()
    }

    override fun getIsReadyLiveData(): LiveData<Boolean> {
        return billingProxy.getIsReadyLiveData()
    }

    override fun getIsPurchasedLiveData(): LiveData<Boolean> {
        return billingProxy.getIsPurchasedLiveData()
    }

    override fun pendingOrderLiveData(): LiveData<String> {
        return billingProxy.pendingOrderLiveData()
    }

    /**
     * The annotation only declares the JSONException to Java callers; Kotlin does not force
     * handling it.
     */
    @Throws(JSONException::class)
    override fun makePurchase(activity: FragmentActivity, billingIntent: BillingIntent): Boolean {
        return billingProxy.makePurchase(activity, billingIntent)
    }

    override fun showPendingDialog(activity: FragmentActivity, sku: String) {
        return billingProxy.showPendingDialog(activity, sku)
    }

    override fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails>> {
        return billingProxy.getAugmentedSkuDetailsLiveData()
    }

    override fun isBillingSupport(): Boolean {
        return billingProxy.isBillingSupport()
    }

    override fun canPay(): Boolean {
        return billingProxy.canPay()
    }

    override fun queryPurchasesAsync() {
        return billingProxy.queryPurchasesAsync()
    }

    override fun gotoSubActivity(activity: Context, billingIntent: BillingIntent): Boolean {
        return billingProxy.gotoSubActivity(activity, billingIntent)
    }

    override fun justGotoSubActivity(activity: Activity, billingIntent: BillingIntent): Boolean {
        return billingProxy.justGotoSubActivity(activity, billingIntent)
    }

    override fun isReady(): Boolean {
        return billingProxy.isReady()
    }

    @Throws(JSONException::class)
    override fun getSubscriptionPolicy(context: Context): String {
        return billingProxy.getSubscriptionPolicy(context)
    }

    override fun getActiveDays(): Int {
        return billingProxy.getActiveDays()
    }

    /**
     * The answer comes from the backend wrapped in init.
     */
    override fun isGooglePlayBilling() : Boolean {
        return billingProxy.isGooglePlayBilling()
    }

}
