/*
 * Connects to the Play Billing client, mirrors SKU details and purchase state into LocalBillingDb,
 * and exposes that state as LiveData. startDataSourceConnections starts the connection; a
 * successful onBillingSetupFinished loads SKU details and queries owned purchases. Owned-purchase
 * queries and onPurchasesUpdated results both go through processPurchases on the database
 * executor. There, purchases are checked by signature, split into consumables and non-consumables
 * using skuInfoList, and then consumed or acknowledged, with the callbacks writing paid state
 * through the disburse methods. skuInfoList, billingSupport and the lazily opened database are
 * shared by all these paths, and startDataSourceConnections must run before anything that touches
 * playStoreBillingClient.
 */
package gs.video.playbilling.repo

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import gs.template.util.AppUtils
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.video.playbilling.data.ServiceSkuInfoConfig.SkuInfoConfig.SkuInfo
import gs.video.playbilling.data.SkuConfig
import tv.athena.klog.api.Logger
import java.util.concurrent.CopyOnWriteArrayList
import mt.database.LocalBillingDb
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.GpPurchase
import mt.service.appsflyer.IDeeplinkService
import mt.service.billing.IAppsFlyerService
import mt.service.billing.IBillingReportService
import mt.service.billing.anno.SubscriptionPeriod
import tv.athena.core.axis.Axis
import tv.athena.util.digest.Md5Utils

/**
 * Acts as its own PurchasesUpdatedListener and BillingClientStateListener, so purchase results and
 * connection events both return to this single instance.
 */
class BillingRepository private constructor(private val appContext: Context) : PurchasesUpdatedListener,
    BillingClientStateListener {

    companion object {

        // For Singleton instantiation
        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(application: Context) =
                instance ?: synchronized(this) {
                    instance ?: BillingRepository(application)
                            .also { instance = it }
                }
    }

    /**
     * Set to true only by an OK setup and to false only by BILLING_UNAVAILABLE; other setup codes
     * leave it as it was. loadAllSkuDetails does nothing while it is false.
     */
    var billingSupport = false
        private set
    /**
     * lateinit: reading it before startDataSourceConnections has built the client throws
     * UninitializedPropertyAccessException, and queryPurchasesAsync, updateSkuInfoList and
     * launchBillingFlow all read it.
     */
    private lateinit var playStoreBillingClient: BillingClient
    /**
     * Can be assigned by either lazy LiveData below or by startDataSourceConnections, whichever
     * runs first.
     */
    private lateinit var localCacheBillingClient: LocalBillingDb

    /**
     * Starts as a copy of SkuConfig.skuHistoryList and is replaced by updateSkuInfoList.
     * Copy-on-write lets database-executor tasks iterate it while another thread replaces its
     * contents, without a ConcurrentModificationException.
     */
    private val skuInfoList = CopyOnWriteArrayList(SkuConfig.skuHistoryList)

    /**
     * Carries the SKU of a pending subscription purchase, posted from handleUnFinishOrder.
     */
    val pendingOrderLiveData = MutableLiveData<String>()

    /**
     * Opens the database if startDataSourceConnections has not run yet, so UI code can observe
     * before connecting. The DAO query runs once and the same LiveData is returned afterwards.
     */
    val allSkuDetailsListLiveData: LiveData<List<AugmentedSkuDetails>> by lazy {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getInstance(appContext)
        }
        localCacheBillingClient.skuDetailsDao()
            .getGooglePaySkuDetails()
    }

    /**
     * Purchased livedata
     */
    val purchasedLiveData: LiveData<List<GpPurchase>> by lazy {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getInstance(appContext)
        }
        localCacheBillingClient.gpPurchaseDao()
                .getPurchases()
    }

    /**
     * Calling this again reuses the existing client and only starts a new connection if the client
     * is not ready.
     */
    fun startDataSourceConnections() {
        Logger.d("BillingRepository", "startDataSourceConnections")
        instantiateAndConnectToPlayBillingService()
        localCacheBillingClient = LocalBillingDb.getInstance(appContext)
    }

    private fun instantiateAndConnectToPlayBillingService() {
        if (!::playStoreBillingClient.isInitialized) {
            playStoreBillingClient = BillingClient.newBuilder(appContext.applicationContext).setListener(this).build()
        }
        connectToPlayBillingService()
    }

    /**
     * Returns true when a connection attempt was started and false when the client was already
     * ready; the callers here ignore the result.
     */
    private fun connectToPlayBillingService(): Boolean {
        Logger.d("BillingRepository", "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * BillingClientStateListener
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // On OK, SKU details are loaded and owned purchases are queried, so this reconciliation
        // runs again after every successful reconnection. Codes other than OK and
        // BILLING_UNAVAILABLE are only logged, with no retry here.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                billingSupport = true
                Axis.getService(IBillingReportService::class.java)?.billingReport?.spportService(true,null)
                Logger.d("BillingRepository", "onBillingSetupFinished successfully")
                // The billing client is ready.
                loadAllSkuDetails()
                queryPurchasesAsync()
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                billingSupport = false
                Axis.getService(IBillingReportService::class.java)?.billingReport?.spportService(false,billingResult.debugMessage)
                Logger.d("BillingRepository", "billing unavailabe, message = ${billingResult.debugMessage}")
            }

            else -> {
                Logger.d("BillingRepository", "billing setup finish, code is ${billingResult.responseCode}, message = ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Reconnects immediately; a successful setup then repeats the SKU and purchase loading in
     * onBillingSetupFinished.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("BillingRepository", "onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /**
     * Queries the in-app purchases and, when supported, the subscriptions the user owns.
     */
    private fun queryPurchasesAsync() {
        // Returns without querying while the client is not ready; the next successful
        // onBillingSetupFinished calls this method again.
        if (!playStoreBillingClient.isReady) {
            Logger.w("BillingRepository", "waiting billing setup finish.will auto queryPurchasesAsync again.")
            return
        }
        Logger.d("BillingRepository", "queryPurchasesAsync called")
        // The set merges INAPP and SUBS results. A null list adds nothing, so an empty set can
        // still reach processPurchases, which then treats every SKU in skuInfoList as not
        // purchased.
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Logger.d("BillingRepository", "queryPurchasesAsync INAPP results: ${result.purchasesList?.size}")
        result.purchasesList?.apply {  purchasesResult.addAll(this) }
        // When isSubscriptionSupported returns false, for example because the service was
        // disconnected, only INAPP purchases are collected. Any subscription SKU in skuInfoList is
        // then absent from the set and goes down processPurchases' not-purchased path.
        if (isSubscriptionSupported()) {
            val resultSubscriptions = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            resultSubscriptions.purchasesList?.apply {  purchasesResult.addAll(this) }
            Logger.d("BillingRepository", "queryPurchasesAsync SUBS results: ${resultSubscriptions.purchasesList?.size}")
        }
        processPurchases(purchasesResult)
    }

    /**
     * Runs on the database executor and removes the stored SKU detail rows through
     * deleteGooglePayProduct.
     */
    fun deleteAllSkuDetailsAsync() {
        YYTaskExecutor.dbThreadExecute {
            localCacheBillingClient.skuDetailsDao().deleteGooglePayProduct()
        }
    }

    /**
     * Sku Details
     * Queries the details of all configured in-app and subscription SKUs.
     */
    fun loadAllSkuDetails() {
        // Skipped until setup has succeeded. Example: a config with two INAPP entries and one SUBS
        // entry issues one query with two SKUs and one with one SKU. Each type is queried even
        // when its list is empty.
        if (billingSupport) {
            val inappSkuList = SkuConfig.config.filter { it.type == BillingClient.SkuType.INAPP }.map { it.sku }
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappSkuList)
            val subscriptionSkuList = SkuConfig.config.filter { it.type == BillingClient.SkuType.SUBS }.map { it.sku }
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, subscriptionSkuList)
        }
    }

    /**
     * 更新skuInfoList
     */
    fun updateSkuInfoList(skuInfoList: List<SkuInfo>) {
        // Replaces the SKU set, then requeries purchases so paid state is reconciled against the
        // new list. Because queryPurchasesAsync reads playStoreBillingClient, this must run after
        // startDataSourceConnections.
        this.skuInfoList.clear()
        this.skuInfoList.addAll(skuInfoList)
        queryPurchasesAsync()
        Axis.getService(IBillingReportService::class.java)?.billingReport?.requestProduct()
    }

    /**
     * Purchase
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        // The whole body runs as a task on YYTaskExecutor.dbThreadExecute, the same executor the
        // other DAO writes in this class use.
        YYTaskExecutor.dbThreadExecute {
            Logger.d("BillingRepository", "processPurchases called, thread = ${Thread.currentThread().id}")
            val validPurchases = HashSet<Purchase>(purchases.size)
            Logger.d("BillingRepository", "processPurchases newBatch content $purchases")

            // Example: skuInfoList holds a, b and c and the batch holds only a purchase of b, so
            // originSet is a and c.
            val purchaseList = purchases.map { it.sku }

            val originSet = skuInfoList.filter { !purchaseList.contains(it.sku) }

            // 不在本次购买结果中的sku：本地已付费记录置为未付费
            if (originSet.isNotEmpty()) {
                val iterator = originSet.iterator()
                while (iterator.hasNext()) {
                    val cancelSkuInfo = iterator.next()
                    Logger.w("BillingRepository", "unPurchase sku = ${cancelSkuInfo.sku} ")
                    // query local db
                    val gpPurchase = localCacheBillingClient.gpPurchaseDao().getById(cancelSkuInfo.sku)
                    // Only rows stored as payed are changed. They are reported as expired,
                    // rewritten as unpaid, and their SKU details are rewritten with the stored
                    // consumables flag (false when no detail row exists) and true as the last
                    // flag, the value the other unpaid paths here write.
                    if (gpPurchase != null && gpPurchase.payed) {
                        // already purchased
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.purchaseExpired(gpPurchase.sku)
                        localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(gpPurchase.sku, gpPurchase.type,false))
                        val skuDetails = localCacheBillingClient.skuDetailsDao().getById(gpPurchase.sku)
                        localCacheBillingClient.skuDetailsDao().insertOrUpdate(gpPurchase.sku, skuDetails?.consumables ?: false, true)
                    }
                }
            }

            // google pay purchase
            for (purchase in purchases) {
                // PURCHASED purchases are kept only when their signature verifies; a failing one
                // is only logged. PENDING and UNSPECIFIED_STATE purchases go to
                // handleUnFinishOrder and are reported. Any other state is ignored.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (isSignatureValid(purchase)) {
                            validPurchases.add(purchase)
                            Logger.d("BillingRepository", "isSignatureValid : true")
                        } else {
                            Logger.d("BillingRepository", "isSignatureValid : false")
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        Logger.d("BillingRepository", "Received a pending purchase of SKU: ${purchase.sku}")
                        handleUnFinishOrder(purchase, purchase.purchaseState)
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.uplpadPurchaseInfo(purchase.orderId,purchase.purchaseState,purchase.sku)
                    }
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                        Logger.d("BillingRepository", "Received a unspecified purchase of SKU: ${purchase.sku}")
                        handleUnFinishOrder(purchase, purchase.purchaseState)
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.uplpadPurchaseInfo(purchase.orderId,purchase.purchaseState,purchase.sku)
                    }
                }
            }

            // Verified purchases are stored before consuming or acknowledging; the success paths
            // of both disburse methods delete them again.
            localCacheBillingClient.purchaseDao().insert(*validPurchases.toTypedArray())

            // Consumables are INAPP SKUs flagged consumables in skuInfoList. Everything else,
            // including subscriptions and SKUs absent from skuInfoList, goes to the acknowledge
            // path. Example: skuInfoList has consumable INAPP c and SUBS s, and purchases of c and
            // x split into [c] and [x].
            val consumablesSkuList = skuInfoList.filter { it.type == BillingClient.SkuType.INAPP && it.consumables }.map { it.sku }
            val (consumables, nonConsumables) = validPurchases.partition { consumablesSkuList.contains(it.sku) }
            Logger.d("BillingRepository", "processPurchases consumables content $consumables")
            Logger.d("BillingRepository", "processPurchases non-consumables content $nonConsumables")
            // Both calls run on the database executor. Their consume and acknowledge callbacks
            // pass results to the disburse methods, which post back to that executor.
            handleConsumablePurchasesAsync(consumables)
            acknowledgeNonConsumablePurchasesAsync(nonConsumables)
        }
    }

    // 处理未完成订单
    private fun handleUnFinishOrder(purchase: Purchase, state: Int) {
        // For UNSPECIFIED_STATE, any SKU type in skuInfoList is marked unpaid. For PENDING, only
        // subscription SKUs are marked unpaid, and pending INAPP purchases write nothing. A SKU
        // absent from skuInfoList changes nothing.
        when (state) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                val skuInfo = skuInfoList.firstOrNull { it.sku == purchase.sku }
                skuInfo?.run {
                    localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, consumables, true)
                    localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(this.sku, this.type,false))
                }
            }

            Purchase.PurchaseState.PENDING -> {
                val skuInfo = skuInfoList.firstOrNull { it.sku == purchase.sku && it.type == BillingClient.SkuType.SUBS}
                skuInfo?.let { skuInfo ->
                    localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, skuInfo.consumables, true)
                    localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(skuInfo.sku, skuInfo.type,false))
                    // postValue is used because this runs on the executor rather than the main
                    // thread. The null check posts only the first pending subscription SKU until
                    // something else sets the value.
                    if (pendingOrderLiveData.value == null) {
                        pendingOrderLiveData.postValue(purchase.sku)
                    }
                }
            }
        }
    }

    /**
     * Already acknowledged purchases are marked paid directly and removed from purchaseDao without
     * consuming. Unacknowledged ones are consumed first, and the result is recorded in the
     * callback.
     */
    private fun handleConsumablePurchasesAsync(purchases: List<Purchase>) {
        Logger.d("BillingRepository", "handleConsumablePurchasesAsync called")
        purchases.forEach { purchase ->
            Logger.d("BillingRepository", "handleConsumablePurchasesAsync foreach it is $purchase")
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (purchase.isAcknowledged) {
                        // Grant entitlement to the user.
                        val value = localCacheBillingClient.purchaseDao().getPurchases().value
                        Logger.w("BillingRepository", "sku = ${purchase.sku} already acknowledged, set payed state is true.delete processPurchase from local db. processPurchase order size is : ${value?.size}")
                        localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(purchase.sku, BillingClient.SkuType.INAPP,true))
                        localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, true, true)
                        localCacheBillingClient.purchaseDao().delete(purchase)
                    } else {
                        Logger.w("BillingRepository", "sku = ${purchase.sku} has's not acknowledged, wait acknowledg")
                        // Starts from the purchase's developer payload and is replaced by the
                        // IDeeplinkService payload whenever that service is available.
                        var developerPayload = purchase.developerPayload
                        val serviceDeeplink = Axis.getService(IDeeplinkService::class.java)
                        serviceDeeplink?.apply {
                            developerPayload = payload
                        }
                        // Consume the purchase
                        var defaultParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).setDeveloperPayload(developerPayload).build()
                        val originalJson = purchase.originalJson
                        // SkuDetails is parsed from the purchase's originalJson and used here only
                        // for the subscription period and price passed to the reports.
                        val skuDetails = SkuDetails(originalJson)
                        // hiido start confirm
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.let { billingReport ->
                            billingReport.confirmBillingStart(purchase.sku,SubscriptionPeriod.toHiidoData(appContext,skuDetails.subscriptionPeriod),billingReport.biID)
                        }
                        // An OK response records the SKU as paid; any other code takes the failure
                        // path of disburseConsumableEntitlements.
                        playStoreBillingClient.consumeAsync(defaultParams) { billingResult, purchaseToken ->
                            // hiido confirm result
                            Axis.getService(IBillingReportService::class.java)?.billingReport?.confirmBillingResult(purchase.sku,billingResult.responseCode,billingResult.debugMessage,skuDetails.priceAmountMicros.toString(),SubscriptionPeriod.toHiidoData(appContext,skuDetails.subscriptionPeriod),purchase.orderId)
                            Logger.w("BillingRepository", "handleConsumablePurchasesAsync consumeAsync, sku = ${purchase.sku}responseCode = ${billingResult.responseCode}, message = ${billingResult.debugMessage}")
                            when (billingResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    // Handle the success of the consume operation.
                                    disburseConsumableEntitlements(purchase, true)
                                }
                                else -> {
                                    disburseConsumableEntitlements(purchase, false)
                                    Logger.w("BillingRepository", "sku = ${purchase.sku} consumable failure, code = ${billingResult.responseCode}, message = ${billingResult.debugMessage}")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * On success, writes a paid INAPP row, writes SKU details with both flags true, deletes the
     * stored Purchase and reports the orderId. On failure, deletes the GpPurchase row and writes
     * the same SKU detail flags as on success.
     */
    private fun disburseConsumableEntitlements(purchase: Purchase, success: Boolean) {
        YYTaskExecutor.dbThreadExecute {
            Logger.w("BillingRepository", "disburseConsumableEntitlements, sku = ${purchase.sku} success = $success")
            if (success) {
                localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(purchase.sku, BillingClient.SkuType.INAPP, true))
                localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, true, true)
                localCacheBillingClient.purchaseDao().delete(purchase)
                Axis.getService(IAppsFlyerService::class.java)?.purchaseSuccess(purchase.orderId)
            } else {
                localCacheBillingClient.gpPurchaseDao().delete(GpPurchase(purchase.sku, BillingClient.SkuType.INAPP, false))
                localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, true, true)
            }
        }
    }

    /**
     * Acknowledged purchases are marked paid at once. Unacknowledged ones are acknowledged, and
     * disburseNonConsumableEntitlement records the result.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(purchases: List<Purchase>) {
        purchases.forEach { purchase ->
            Logger.d("BillingRepository", "acknowledgeNonConsumablePurchasesAsync foreach it is $purchase")
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (purchase.isAcknowledged) {
                        // Grant entitlement to the user.
                        val value = localCacheBillingClient.purchaseDao().getPurchases().value
                        Logger.d("BillingRepository", "sku = ${purchase.sku} already acknowledged, set payed state is true." +
                                "delete processPurchase from local db. processPurchase order size is : ${value?.size}")
                        val originalJson = purchase.originalJson
                        val skuDetails = SkuDetails(originalJson)
                        // The value held in sku is the type read from originalJson, and it is
                        // stored as the GpPurchase type.
                        val sku = skuDetails.type
                        localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(purchase.sku, sku, true))
                        // Paid non-consumables get both SKU detail flags false, the same values
                        // disburseNonConsumableEntitlement writes on success.
                        localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, false, false)
                        localCacheBillingClient.purchaseDao().delete(purchase)
                    } else {
                        val originalJson = purchase.originalJson
                        val skuDetails = SkuDetails(originalJson)
                        // hiido start confirm
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.confirmBillingStart(skuDetails.sku,
                            SubscriptionPeriod.toHiidoData(appContext, skuDetails.subscriptionPeriod),purchase.orderId)
                        Logger.w("BillingRepository", "sku = ${purchase.sku} has's not acknowledged, wait acknowledg")
                        var developerPayload: String = purchase.developerPayload
                        val serviceDeeplink = Axis.getService(IDeeplinkService::class.java)
                        serviceDeeplink?.apply {
                            developerPayload = payload
                        }
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).setDeveloperPayload(developerPayload).build()
                        // An OK response records the entitlement; any other code takes the failure
                        // path of disburseNonConsumableEntitlement.
                        playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                            // hiido confirm result
                            Axis.getService(IBillingReportService::class.java)?.billingReport?.confirmBillingResult(skuDetails.sku,
                                billingResult.responseCode,billingResult.debugMessage,skuDetails.priceAmountMicros.toString(),SubscriptionPeriod.toHiidoData(appContext, skuDetails.subscriptionPeriod),purchase.orderId)
                            Logger.d("BillingRepository", "acknowledgeNonConsumablePurchasesAsync response message is ${billingResult.debugMessage}, code = ${billingResult.responseCode}")
                            when (billingResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    // Grant entitlement to the user since it has been acknowledged.
                                    Logger.w("BillingRepository", "acknowledgeNonConsumablePurchases sku : ${purchase.sku} success")
                                    disburseNonConsumableEntitlement(purchase, true)
                                }

                                else -> {
                                    Logger.w("BillingRepository", "acknowledgeNonConsumablePurchases sku : ${purchase.sku}" +
                                            "failure, code ${billingResult.responseCode}, message = ${billingResult.debugMessage}")
                                    disburseNonConsumableEntitlement(purchase, false)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both branches take the SKU type from the purchase's originalJson. The failure branch deletes
     * the GpPurchase row and writes false and true as the SKU detail flags.
     */
    private fun disburseNonConsumableEntitlement(purchase: Purchase, success: Boolean) {
        YYTaskExecutor.dbThreadExecute {
            if (success) {
                val originalJson = purchase.originalJson
                val skuDetails = SkuDetails(originalJson)
                localCacheBillingClient.gpPurchaseDao().insertOrUpdate(GpPurchase(purchase.sku, skuDetails.type, true))

                // 订阅类型：刷新其余订阅sku状态
                if (skuDetails.type == BillingClient.SkuType.SUBS) {
                    val filterSubsKu = skuInfoList.filter { it.sku != purchase.sku && it.type == BillingClient.SkuType.SUBS  }
                    filterSubsKu.forEach { localCacheBillingClient.skuDetailsDao().insertOrUpdate(it.sku, false, true) }
                }

                localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, false, false)
                // Removing the stored Purchase after the paid row is written keeps purchaseDao
                // limited to purchases not yet settled.
                localCacheBillingClient.purchaseDao().delete(purchase)
                Axis.getService(IAppsFlyerService::class.java)?.purchaseSuccess(purchase.orderId)
            } else {
                val originalJson = purchase.originalJson
                val skuDetails = SkuDetails(originalJson)
                localCacheBillingClient.gpPurchaseDao().delete(GpPurchase(purchase.sku,  skuDetails.type, false))
                localCacheBillingClient.skuDetailsDao().insertOrUpdate(purchase.sku, false, true)
            }
        }
    }

    /**
     * Verification is delegated to SignatureVerifier using the purchase's originalJson and
     * signature; a false result drops the purchase in processPurchases.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        return SignatureVerifier.verifyPurchase(
            SignatureVerifier.getPublicKey(),
            purchase.originalJson,
            purchase.signature
        )
    }

    /**
     * Returns true only for OK. SERVICE_DISCONNECTED starts a reconnect and returns false; other
     * codes are logged and return false.
     */
    private fun isSubscriptionSupported(): Boolean {
        var isAvailable = false
        val result = playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                isAvailable = true
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
            }
            else -> {
                Logger.w("BillingRepository", "isSubscriptionSupported() error: ${result.debugMessage}")
            }
        }
        return isAvailable
    }

    /**
     * Queries the details of the given SKUs and stores them in the local database.
     */
    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        // On OK the result is reported, and a non-empty list is written on the database executor;
        // a null or empty list writes nothing, so earlier rows stay. Other codes are logged and
        // reported as a failed product request.
        val params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuList)
                .build()
        Logger.d("BillingRepository", "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    Axis.getService(IBillingReportService::class.java)?.billingReport?.requestProductComplate(true,null)
                    // Process the result.
                    YYTaskExecutor.dbThreadExecute {
                        if (!skuDetailsList.isNullOrEmpty()) {
                            localCacheBillingClient.skuDetailsDao().insertOrUpdate(skuDetailsList)
                        }
                    }
                }

                else -> {
                    val debugMessage = billingResult.debugMessage
                    Logger.e("BillingRepository", debugMessage)
                    // 上报service日志
                    Axis.getService(IBillingReportService::class.java)?.billingReport?.requestProductComplate(false,null)
                }
            }
        }
    }

    /**
     * Rebuilds SkuDetails from the JSON stored with the cached row, then uses the overload below.
     */
    fun launchBillingFlow(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails) {
        val skuDetails = SkuDetails(augmentedSkuDetails.originalJson)
        launchBillingFlow(activity, skuDetails)
    }

    /**
     * Launching the Billing Flow
     *
     * Launching the UI to make a purchase requires a reference to the Activity.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        // Scans purchasedLiveData for paid subscription SKUs; the last match wins. Example: rows
        // for paid SUBS s1 and paid INAPP p1 give oldSku s1. With no value loaded yet, oldSku
        // stays null and no old SKU is set.
        var oldSku: String? = null
        purchasedLiveData.value?.forEach { purchaseEntity ->
            if (purchaseEntity.payed) {
                val subscriptions = skuInfoList.filter { it.type == BillingClient.SkuType.SUBS }
                        .map { it.sku }
                if (subscriptions.contains(purchaseEntity.sku)) {
                    oldSku = purchaseEntity.sku
                }
            }
        }
        // The account id is the MD5 string from Md5Utils of the value returned by
        // AppUtils.getImsi.
        val obfuscatedAccountId = Md5Utils.getMD5String(AppUtils.getImsi())
        val params = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setSkuDetails(skuDetails).setOldSku(oldSku).build()
        playStoreBillingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null purchase list is reported as an empty SKU string.
        val joinToString = purchases?.joinToString("|") { it.sku } ?: ""
        Axis.getService(IBillingReportService::class.java)?.billingReport?.onPurchasesUpdated(joinToString,billingResult.responseCode,billingResult.debugMessage)
        // OK processes the returned purchases. ITEM_ALREADY_OWNED requeries owned purchases so
        // local state catches up. USER_CANCELED does nothing. SERVICE_DISCONNECTED reconnects. Any
        // other code is only logged.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                //code = 0 payment successful
                purchases?.apply { processPurchases(this.toSet()) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                //用户已经拥有code = 7
                Logger.d("BillingRepository", "item already owned, ${billingResult.debugMessage}")
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                //code = 1
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                //重新连接
                connectToPlayBillingService()
            }
            else -> {
                //其他
                Logger.i("BillingRepository", billingResult.debugMessage)
            }
        }
    }
}
