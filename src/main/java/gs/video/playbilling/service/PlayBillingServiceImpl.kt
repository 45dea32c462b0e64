/*
 * Implements the Play billing service. init(Context) connects the repository once and builds
 * LiveData chains that narrow its SKU details and purchases to the SKUs listed in SkuConfig, then
 * derives a ready flag and a purchased flag from them. A permanent observer on the purchased flag
 * writes first-subscribe and unsubscribe timestamps into CommonPref. A one-shot config listener
 * reloads SkuConfig and re-queries details and purchases. Purchase and navigation entry points
 * pass through canPurchase, which reads network state and the flags' current values, so
 * init(Context) must run first because it is the only place the lateinit fields are assigned.
 */
package gs.video.playbilling.service

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.android.billingclient.api.SkuDetails

import gs.template.util.BasicConfig
import gs.template.util.DateUtils
import tv.athena.config.manager.AppConfig as GSAppConfig
import gs.template.util.RuntimeContext
import gs.template.util.TimeUtils
import tv.athena.util.pref.CommonPref
import gs.video.playbilling.R
import gs.video.playbilling.data.SkuConfig
import tv.athena.klog.api.Logger
import gs.template.util.NetworkUtil as NetworkUtils
import gs.video.playbilling.repo.BillingRepository
import gs.video.playbilling.ui.PendingSubscriptionDialog

import mt.database.LocalBillingDb
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.GpPurchase
import mt.service.billing.BillingIntent
import mt.service.billing.IPlayBillingService
import mt.service.billing.anno.SubscriptionPeriod

import tv.athena.config.manager.event.ConfigKeyChangedCallBack as ConfigKeyListener
import tv.athena.core.axis.AxisLifecycle
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger as KLog

@ServiceRegister
class PlayBillingServiceImpl : IPlayBillingService, AxisLifecycle {

    companion object {
    }

    private lateinit var database: LocalBillingDb
    private lateinit var billingRepository: BillingRepository
    private lateinit var gpPurchaseLiveData: LiveData<List<GpPurchase>>
    private lateinit var pendingOrderLiveData: LiveData<String>
    private lateinit var allSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>>
    private lateinit var isReadyLiveData: LiveData<Boolean>
    /**
     * Built on first access, which happens inside init when the observer is attached, so
     * gpPurchaseLiveData is already assigned by then. The value is true as soon as any filtered
     * purchase has payed set, and false for an empty list.
     */
    private val isPurchasedLiveData: LiveData<Boolean> by lazy {
        Transformations.map(gpPurchaseLiveData) { it.filter { it.payed }.isNotEmpty() }
    }

    override fun init() {

    }

    /**
     * 初始化相关配置，比如本地数据库，connect
     */
    override fun init(application: Context) {

        // Guards against repeated init calls, which would otherwise reconnect, stack another
        // forever observer and register another config listener.
        if (!this::billingRepository.isInitialized) {
            database = LocalBillingDb.getInstance(application)
            Logger.w("PlayBillingServiceImpl", "init PlayBillingServiceImpl")
            billingRepository = BillingRepository.getInstance(application)
            billingRepository.startDataSourceConnections()
            pendingOrderLiveData = billingRepository.pendingOrderLiveData
            allSkuDetailsListLiveData = Transformations.map(billingRepository.allSkuDetailsListLiveData) { it.filter { SkuConfig.config.map { it.sku }.contains(it.sku) } }
            // Ready means at least one configured SKU has non-empty originalJson. An empty list or
            // details without JSON give false.
            isReadyLiveData = Transformations.map(allSkuDetailsListLiveData) { it.filter { !it.originalJson.isNullOrEmpty() }.isNotEmpty() }
            gpPurchaseLiveData = Transformations.map(billingRepository.purchasedLiveData) {
                // Purchases are matched against skuHistoryList rather than config, so a purchase
                // of a SKU that is no longer offered can still count as purchased.
                it.filter { purchase -> SkuConfig.skuHistoryList.map { info -> info.sku }.contains(purchase.sku) }
            }
            // observeForever has no lifecycle owner and is never removed. It keeps the map chain
            // active, which is what lets isPurchased() read a current value.
            isPurchasedLiveData.observeForever {
                if (it != null) {
                    onPurchaseStateChanged(it)
                }
            }

            //监听配置改变
            GSAppConfig.registerKeyChanged("shell_billing_config", object : ConfigKeyListener {
                override fun keyChanged(valuse: String) {
                    // Empty values are ignored, and the listener stays registered until a
                    // non-empty value arrives.
                    if (valuse.isNotEmpty()) {
                        KLog.w("PlayBillingServiceImpl", "query again")
                        SkuConfig.updateConfig(valuse)
                        // Cached details are cleared before purchases and details are queried
                        // again under the updated SkuConfig.
                        deleteAllSkuDetailsAsync()
                        queryPurchasesAsync()
                        querySkuDetailsAsync()
                        KLog.w("PlayBillingServiceImpl", "get config from remote, config update value : $valuse")
                        // Removing itself means only the first non-empty config value triggers a
                        // reload.
                        GSAppConfig.unRegisterKeyChanged("shell_billing_config", this)
                    }
                }
            })
        }
        // Runs on every init call, including calls skipped by the guard above.
        initActiveDay()
    }

    //初始化月活
    fun initActiveDay() {
        val application = RuntimeContext.getApplicationContext()
        // The counter only advances when it is already above zero, because this method never seeds
        // it. For example, a stored 3 with a last date of yesterday becomes 4, and today's date is
        // saved, so a second call on the same day changes nothing.
        var activeDay = CommonPref.instance()!!.getInt(application.getString(R.string.playbilling_active_date), 0)
        if (activeDay > 0) {
            val lastActiveDay = CommonPref.instance()!!.getString(application.getString(R.string.playbilling_last_active_date), "")
            val nowDate = TimeUtils.nowDate()
            if (nowDate != lastActiveDay) {
                CommonPref.instance()!!.put(application.getString(R.string.playbilling_last_active_date), nowDate)
                CommonPref.instance()!!.putInt(application.getString(R.string.playbilling_active_date), ++activeDay)
            }
        }
    }

    //订阅状态改变
    private fun onPurchaseStateChanged(purchased: Boolean) {
        val application = RuntimeContext.getApplicationContext() ?: return
        val beganDateString = CommonPref.instance()!!.getString(application.getString(R.string.playbilling_active_began_date))
        val endDateString = CommonPref.instance()!!.getString(application.getString(R.string.playbilling_active_ended_date))
        // Each date is written at most once. The first true value records the start date, and the
        // first later false value records the end date. After that, further true or false values
        // find the keys set and write nothing.
        if (purchased && beganDateString == null) {
            //首次订阅记录下起始日期
            val nowTime = DateUtils.dateToString(DateUtils.getNowDate(), "yyyy-MM-dd HH:mm:ss")
            CommonPref.instance()!!.putString(application.getString(R.string.playbilling_active_began_date), nowTime)
        } else if (!purchased && beganDateString != null && endDateString == null) {
            //取消订阅记录下结束日期
            val nowTime = DateUtils.dateToString(DateUtils.getNowDate(), "yyyy-MM-dd HH:mm:ss")
            CommonPref.instance()!!.putString(application.getString(R.string.playbilling_active_ended_date), nowTime)
        }
    }

    override fun isPurchased(): Boolean {
        // Before the first emission, or if it was null, the value reads as not purchased.
        return isPurchasedLiveData.value ?: false
    }

    override fun getIsReadyLiveData(): LiveData<Boolean> {
        return isReadyLiveData
    }

    override fun getIsPurchasedLiveData(): LiveData<Boolean> {
        return isPurchasedLiveData
    }

    override fun pendingOrderLiveData(): LiveData<String> {
        return pendingOrderLiveData
    }

    override fun gotoSubActivity(context: Context, billingIntent: BillingIntent): Boolean {
        if (!canPurchase(context)) {
            KLog.w("PlayBillingServiceImpl", "support = false")
            return false
        }
        // Reaches the subscription screen only after canPurchase passes. justGotoSubActivity below
        // skips those checks.
        ARouter.getInstance().build("/billing/subcription").withParcelable("parcelableExtend", billingIntent).navigation(context)
        return true
    }

    override fun justGotoSubActivity(activity: Activity, billingIntent: BillingIntent): Boolean {
        ARouter.getInstance().build("/billing/subcription").withParcelable("parcelableExtend", billingIntent).navigation(activity)
        return true
    }


    override fun showPendingDialog(activity: FragmentActivity, sku: String) {
        val dialog = PendingSubscriptionDialog()
        dialog.showDialog(activity, sku)
    }

    override fun getAugmentedSkuDetailsLiveData(): LiveData<List<AugmentedSkuDetails>> {
        return allSkuDetailsListLiveData
    }

    override fun makePurchase(activity: FragmentActivity, billingIntent: BillingIntent): Boolean {
        if (!canPurchase(activity)) return false
        // When the list is null or no detail matches the intent's sku, no billing flow starts, but
        // the method still returns true.
        allSkuDetailsListLiveData.value?.let { it.filter { it.sku == billingIntent.sku }.firstOrNull() }?.also {
            billingRepository.launchBillingFlow(activity, it)
        }
        return true
    }

    /**
     * Checks run in a fixed order and the first failing one decides the toast. An
     * already-subscribed user gets the success toast rather than an error.
     */
    private fun canPurchase(context: Context): Boolean {
        if (!(NetworkUtils.isAvailable(context))) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            return false
        }
        if (isPurchased()) {
            Toast.makeText(context, R.string.sub_success, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!isBillingSupport()) {
            Toast.makeText(context, R.string.sub_purchase_error_toast, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!isReady()) {
            Toast.makeText(context, R.string.sub_purchase_error_toast, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun canPay(): Boolean {
        // Uses the app context, so any toast from canPurchase is shown with that context.
        val context = BasicConfig.getInstance().appContext
        return canPurchase(context)
    }

    override fun isBillingSupport(): Boolean {
        return billingRepository.billingSupport
    }

    fun querySkuDetailsAsync () {
        billingRepository?.loadAllSkuDetails()
    }

    fun deleteAllSkuDetailsAsync () {
        billingRepository?.deleteAllSkuDetailsAsync()
    }

    override fun queryPurchasesAsync() {
        billingRepository.updateSkuInfoList(SkuConfig.skuHistoryList)
    }

    override fun isReady(): Boolean {
        return isReadyLiveData.value ?: false
    }

    override fun getSubscriptionPolicy(context: Context): String {
        var result = ""
        // Only the detail whose sku equals SkuConfig.selectSku and that carries JSON is used.
        // Otherwise the result stays empty.
        allSkuDetailsListLiveData.value?.let { it.filter { !it.originalJson.isNullOrEmpty() && SkuConfig.selectSku == it.sku }.firstOrNull() }?.also {
            // The stored JSON is parsed into a billing-library SkuDetails to read its type, price
            // and subscription period.
            it.originalJson.let { SkuDetails(it) }.also {
                result = when {
                    // One-time products get an empty policy string.
                    it.type == "inapp" -> ""
                    else -> {
                        // The text is a prefix string, then the price, then the formatted period.
                        // A sku equal to selectSku takes the yearly prefix, and any other sku
                        // takes the monthly one.
                        when (it.sku) {
                            SkuConfig.selectSku -> {
                                context.getString(R.string.sub_detail_year_1) + it.price + SubscriptionPeriod.toString(context, it.subscriptionPeriod)
                            }
                            else -> {
                                context.getString(R.string.sub_detail_month_1) + it.price + SubscriptionPeriod.toString(context, it.subscriptionPeriod)
                            }
                        }
                    }
                }
            }
        }
        return result
    }


}
