/*
 * Shows a subscription purchase screen and reports what the user does on it. It reads a
 * BillingIntent from the launching Intent and copies its attribution fields into the billing
 * report service. It then picks a header fragment and layout variant from the first-visit flag and
 * BillingUiViewModel's sub style, and fills SubcriptionAdapter from BillingViewModel's SKU
 * LiveData after marking one item as default. The purchase button or tapping an item calls
 * makePurchase, and a true value on isPurchasedLiveData sets RESULT_OK and finishes. onCreate's
 * order matters: billingIntent is read by later steps, initView needs firstSubscription and
 * subStyle, and setListener writes purchaseDetail, which initView inflates.
 */
package gs.video.proxy.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import gs.template.util.DensityUtils
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.widget.SpecialTextView
import gs.video.proxy.R
import gs.video.proxy.data.BillingProxyConfig
import gs.video.proxy.databinding.ActivityPurchaseBinding
import gs.video.proxy.viewmodel.BillingUiViewModel
import gs.video.proxy.viewmodel.BillingViewModel
import gs.video.proxy.widget.SpaceItemDecoration
import io.reactivex.disposables.CompositeDisposable
import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.BillingIntent
import mt.service.billing.BillingIntentBuilder
import mt.service.billing.IAppsFlyerService
import mt.service.billing.IBillingReportService
import mt.service.billing.anno.SubscriptionPeriod
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger as KLog
import tv.athena.util.toast.ToastUtil

/**
 * ARouter route for this screen; launch() below starts the same class directly with
 * startActivityForResult instead.
 */
@Route(path = "/billing/subcription")
class SubcriptionActivity : FragmentActivity(), View.OnClickListener {

    private lateinit var immersionBar: ImmersionBar
    private lateinit var subAdapter: SubcriptionAdapter
    private lateinit var binding: ActivityPurchaseBinding
    private lateinit var billingViewModel: BillingViewModel
    private lateinit var purchaseDetail: SpecialTextView
    private lateinit var billingUiViewModel: BillingUiViewModel
    /**
     * Chooses the header fragment and the list's top margin; it comes from saved state on
     * recreation or from a persisted preference on a fresh start.
     */
    private var firstSubscription = true
    /**
     * Assigned in initData from the "parcelableExtend" extra, then read by initViewModel, initView
     * and the purchase button listener.
     */
    private lateinit var billingIntent: BillingIntent
    private val compositeDisposable = CompositeDisposable()

    /**
     * Kept so that a back press while the dialog is already showing does not open a second copy.
     */
    private var freeSubscriptionDialog: FreeSubscriptionDialog? = null

    /**
     * Storing the flag under "bundle_open" lets a recreated activity keep the same header and skip
     * the show count and report in initViewModel.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putBoolean("bundle_open", firstSubscription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `?.` skips the page event when no IAppsFlyerService is registered with Axis.
        Axis.getService(IAppsFlyerService::class.java)?.playBilliingPage()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchase)
        initData()
        initViewModel(savedInstanceState)
        initView()
        setListener()
    }

    companion object {

        /**
         * Builds a default BillingIntent with from "0" and an empty adFrom; the caller gets
         * RESULT_OK after a purchase or after back finishes the screen.
         */
        fun launch(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, SubcriptionActivity::class.java)
            intent.putExtra("parcelableExtend", BillingIntentBuilder().setFrom("0").setAdFrom("").build())
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private fun initData() {
        intent?.let {
            billingIntent = it.getParcelableExtra("parcelableExtend")
            // Copying every attribution field here means report events sent later from this screen
            // carry this entry point's source.
            Axis.getService(IBillingReportService::class.java)?.billingReport?.apply {
                this.setFrom(billingIntent.from)
                this.setAdFrom(billingIntent.adFrom)
                this.setBiID(billingIntent.biid)
                this.setStrategy(billingIntent.strategy)
                this.setDispatchID(billingIntent.dispatchID)
                this.setBlStrategy(billingIntent.blStrategy)
            }
        }
    }

    private fun initViewModel(savedInstanceState: Bundle?) {
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel::class.java)
        binding.setViewModel(billingViewModel)

        billingUiViewModel = ViewModelProviders.of(this).get(BillingUiViewModel::class.java)
        // The key exists only when onSaveInstanceState ran before, so a rotation restores the flag
        // without counting a second show.
        val bundleOpen = savedInstanceState?.containsKey("bundle_open") ?: false
        if (bundleOpen) {
            firstSubscription = savedInstanceState?.getBoolean("bundle_open", true) ?: true
        } else {
            firstSubscription = SharedPrefUtils.getBoolean(R.string.pref_key_first_subscription, true)
            // Counts how many times the screen was opened fresh: the first show reports 1 and
            // stores 2, the next reports 2 and stores 3.
            val subcriptionCount = SharedPrefUtils.getInt(R.string.pref_key_subscription_count, 1)
            Axis.getService(IBillingReportService::class.java)?.billingReport?.subcriptionShow(subcriptionCount, billingIntent?.from, billingIntent.adFrom)
            SharedPrefUtils.put(R.string.pref_key_subscription_count, subcriptionCount + 1)
        }
        // Must run before initView, which switches on subStyle.
        billingUiViewModel.initSubStyle(BillingProxyConfig.subStyle)
        Axis.getService(IBillingReportService::class.java)?.billingReport?.setFirstEnter(firstSubscription)
    }

    private fun initView() {
        // The same transparent, hidden-bar setup is applied again in onResume.
        immersionBar = ImmersionBar
                .with(this)
                .transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_BAR)
        immersionBar.init()

        subAdapter = SubcriptionAdapter()
        binding.purchaseRecyclerview.setHasFixedSize(true)
        // Turning off vertical scrolling lays all SKU rows out in place inside the page instead of
        // scrolling the list on its own.
        binding.purchaseRecyclerview.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        binding.purchaseRecyclerview.adapter = subAdapter
        // Adds 10dp of transparent spacing between SKU rows.
        val decoration = SpaceItemDecoration(DensityUtils.dp2px(10f))
        decoration.setColor(Color.TRANSPARENT)
        binding.purchaseRecyclerview.addItemDecoration(decoration)
        // Sources "6" and "11" always get the first-visit header. Clearing the preference means
        // the next fresh open shows SecondSubscriptionHeadFragment, unless it comes from one of
        // those sources. commitNow attaches the fragment synchronously.
        if (firstSubscription || billingIntent.from == "6" || billingIntent.from == "11") {
            SharedPrefUtils.put(R.string.pref_key_first_subscription, false)
            supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.sub_fragment_top, FirstSubscriptionFragment.newInstance(billingUiViewModel.subStyle))
                    ?.commitNowAllowingStateLoss()
        } else {
            supportFragmentManager
                    ?.beginTransaction()
                    ?.replace(R.id.sub_fragment_top, SecondSubscriptionHeadFragment())
                    ?.commitNowAllowingStateLoss()
        }
        // Each style sets the list's top margin and inflates one detail text stub. Style 3 uses
        // purchaseDetailViewstub and hides both ad texts, while styles 1, 2 and 4 use the bottom
        // stub; for example, style 2 gives a 22dp margin.
        when (billingUiViewModel.subStyle) {
            1 -> {
                var layoutParams = binding.purchaseRecyclerview.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtils.dp2px(30f)
                binding.purchaseRecyclerview.layoutParams = layoutParams
                purchaseDetail = binding.purchaseDetailBottomViewstub.viewStub?.inflate() as SpecialTextView
            }
            2 -> {
                var layoutParams = binding.purchaseRecyclerview.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtils.dp2px(22f)
                binding.purchaseRecyclerview.layoutParams = layoutParams
                purchaseDetail = binding.purchaseDetailBottomViewstub.viewStub?.inflate() as SpecialTextView
            }
            3 -> {
                var layoutParams = binding.purchaseRecyclerview.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtils.dp2px(30f)
                binding.purchaseRecyclerview.layoutParams = layoutParams
                binding.adText1.visibility = View.GONE
                binding.adText2.visibility = View.GONE
                purchaseDetail = binding.purchaseDetailViewstub.viewStub?.inflate() as SpecialTextView
            }
            4 -> {
                var layoutParams = binding.purchaseRecyclerview.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = DensityUtils.dp2px(30f)
                binding.purchaseRecyclerview.layoutParams = layoutParams
                purchaseDetail = binding.purchaseDetailBottomViewstub.viewStub?.inflate() as SpecialTextView
            }
        }

        // The ad texts are hidden whenever billing is not through Google Play, whatever the style.
        if (!billingViewModel.isGooglePlayBilling()) {
            binding.adText1.visibility = View.GONE
            binding.adText2.visibility = View.GONE
        }
        // On a repeat visit this overrides the style margin, so style 2 ends at 30dp instead of
        // 22dp.
        if (!firstSubscription) {
            var layoutParams = binding.purchaseRecyclerview.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = DensityUtils.dp2px(30f)
            binding.purchaseRecyclerview.layoutParams = layoutParams
        }
    }

    private fun setListener() {
        // Only a true value closes the screen; null or false leaves it open.
        billingViewModel.isPurchasedLiveData.observe(this, Observer {
            if (it == true) {
                KLog.w("SubcriptionActivity", "subcription success")
                setResult(Activity.RESULT_OK)
                finish()
                ToastUtil.showToast(R.string.sub_success)
            }
        })
        billingViewModel.augmentedSkuDetailsLiveData.observe(this, Observer {
            // The SKU of the first item the server flagged as default, or null when none is
            // flagged.
            val defaultSku = it?.filter{ it.isDefault }?.firstOrNull()?.sku
            val hasDefault = defaultSku != null
            it?.let {
                val skuDetails = it.toList().sortedWith(SkuComparator(defaultSku))
                var augmentedSkuDetails = mutableListOf<AugmentedSkuDetails>()
                // A row the user already selected (oldSelectIndex not -1) overrides every default
                // flag. Otherwise the last row becomes default only if the server flagged none,
                // and server flags stay as they are. Example: three rows, none flagged, no
                // selection gives index 2 as the default.
                skuDetails.forEachIndexed { index, augmentedSkuDetails1 ->
                    if (subAdapter.oldSelectIndex != -1) {
                        augmentedSkuDetails1.isDefault = (index == subAdapter.oldSelectIndex)
                    } else {
                        if (!hasDefault) {
                            augmentedSkuDetails1.isDefault = (index == skuDetails.lastIndex)
                        }
                    }
                    augmentedSkuDetails.add(augmentedSkuDetails1)
                }
                if (augmentedSkuDetails.isNotEmpty()) {
                    //如果接口没有配置默认的的选项，就选择最后一个
                    subAdapter.selectSku = (defaultSku ?: augmentedSkuDetails.lastOrNull()?.sku
                    ?: "")
                    subAdapter.setNewData(augmentedSkuDetails)
                    val defaultSelect = augmentedSkuDetails?.firstOrNull { it.isDefault }
                    defaultSelect?.let {
                        // Only googlepay rows set the detail text. In-app products get an empty
                        // string. A subscription gets the year prefix when it is the server
                        // default, otherwise the month prefix, followed by price and period.
                        if (defaultSelect?.payType == "googlepay") {
                            val skuDetail = SkuDetails(it.originalJson)
                            purchaseDetail.text = if (
                            skuDetail.getType() == BillingClient.SkuType.INAPP) {
                                ""
                            } else {
                                if (defaultSku != null && skuDetail.getSku() == defaultSku) {
                                    getString(R.string.sub_detail_year_1) + skuDetail.getPrice() + SubscriptionPeriod.toString(this, skuDetail.subscriptionPeriod)
                                } else {
                                    getString(R.string.sub_detail_month_1) + skuDetail.getPrice() + SubscriptionPeriod.toString(this, skuDetail.subscriptionPeriod)
                                }
                            }
                        }
                    }
                }
            }
        })

        binding.purchaseButton.setOnClickListener {
            Axis.getService(IAppsFlyerService::class.java)?.confirmClick()
            // Buys whichever row is currently flagged default in the adapter's data; nothing
            // happens if no row is flagged.
            val defaultSelect = subAdapter.data.filter { it.isDefault }.firstOrNull()
            defaultSelect?.let {
                if (it.canPurchase) {
                    // Re-sets the source before the click report, so the report carries this
                    // screen's entry point.
                    Axis.getService(IBillingReportService::class.java)?.billingReport?.setFrom(billingIntent.from)
                    if (it.payType == "googlepay") {
                        val skuDetail = SkuDetails(it.originalJson)
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.subcriptionClick(skuDetail.getSku(),SubscriptionPeriod.toHiidoData(this, skuDetail.subscriptionPeriod))
                    } else {
                        Axis.getService(IBillingReportService::class.java)?.billingReport?.subcriptionClick(it.sku ,"")
                    }
                    // This local intent shadows the field and carries only the chosen SKU details
                    // to makePurchase.
                    val billingIntent = BillingIntentBuilder().setAugmentedSkuDetails(it).build()
                    // A false return from makePurchase is reported to the user only as a toast;
                    // the screen stays open.
                    if (!billingViewModel.makePurchase(this, billingIntent)) {
                        ToastUtil.showToast(R.string.sub_purchase_error_toast)
                    }
                } else {
                    // For a non-purchasable row, the toast depends on whether a purchase already
                    // exists.
                    if(billingViewModel.isPurchased()){
                        ToastUtil.showToast(R.string.can_not_purchase_toast)
                    } else {
                        ToastUtil.showToast(R.string.sub_purchase_error_toast)
                    }
                }
            }
        }
        subAdapter.listener = (object : SubcriptionAdapter.ISubSelectListener {
            // Tapping a row starts a purchase at once. Unlike the button, the googlepay click is
            // reported after makePurchase, and non-googlepay taps are not reported.
            override fun itemSelect(skuDetails: AugmentedSkuDetails?) {
                Axis.getService(IAppsFlyerService::class.java)?.itemClick()
                skuDetails?.let {
                    if (it.canPurchase) {
                        val billingIntent = BillingIntentBuilder().setAugmentedSkuDetails(it).build()
                        if (!billingViewModel.makePurchase(this@SubcriptionActivity, billingIntent)) {
                            ToastUtil.showToast(R.string.sub_purchase_error_toast)
                        }
                        if (it.payType == "googlepay") {
                            val skuDetail = SkuDetails(it.originalJson)
                            Axis.getService(IBillingReportService::class.java)?.billingReport?.subcriptionClick(skuDetail.getSku(),SubscriptionPeriod.toHiidoData(this@SubcriptionActivity, skuDetail.subscriptionPeriod))
                        }
                    } else {
                        ToastUtil.showToast(R.string.can_not_purchase_toast)
                    }
                    if (it.payType == "googlepay") {
                        val skuDetail = SkuDetails(it.originalJson)
                        // Same wording rule as the SKU observer, but it reads the row's own type
                        // and compares against selectSku instead of the server default.
                        purchaseDetail.text = if (
                        it.type == BillingClient.SkuType.INAPP) {
                            ""
                        } else {
                            if (it.sku == subAdapter.selectSku) {
                                getString(R.string.sub_detail_year_1) + skuDetail.getPrice() + SubscriptionPeriod.toString(this@SubcriptionActivity, skuDetail.subscriptionPeriod)
                            } else {
                                getString(R.string.sub_detail_month_1) + skuDetail.getPrice() + SubscriptionPeriod.toString(this@SubcriptionActivity, skuDetail.subscriptionPeriod)
                            }
                        }
                    }
                }
            }
        })

        billingUiViewModel.getBackPressedEvent().observe(this, Observer {
            if (it == true) {
                // checkShowDialog runs first, so the one-time flag is cleared on the first back
                // press. Only that press can open the dialog; later presses set RESULT_OK and
                // finish, even without a purchase.
                if (checkShowDialog() && (freeSubscriptionDialog == null || freeSubscriptionDialog?.isShowing == false)) {
                    freeSubscriptionDialog = FreeSubscriptionDialog()
                    freeSubscriptionDialog?.show(supportFragmentManager, "free subscription dialog")
                } else {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        binding.privacyPolicy.setOnClickListener(this)
        binding.subPolicy.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Passes the activity's pause to the purchase button view; onResume passes the matching
        // resume.
        binding.purchaseButton.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.purchaseButton.onResume()
        immersionBar.transparentStatusBar()
                .hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun onStart() {
        super.onStart()
        // Re-checks purchases on every start, which can switch isPurchasedLiveData to true and
        // close the screen.
        billingViewModel.queryPurchase()
        // The timer starts here and stops in onStop; onDestroy reports getStayTime from the same
        // view model.
        billingUiViewModel.startTimer()
    }

    override fun onStop() {
        super.onStop()
        billingUiViewModel.stopTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Performs a click on the last row, index size minus 1, which becomes -1 when the list is
        // empty.
        subAdapter.performClick(subAdapter.data.size - 1)
        compositeDisposable.clear()
        immersionBar.destroy()
        // Reports the stay time truncated to an Int.
        Axis.getService(IBillingReportService::class.java)?.billingReport?.subStay(billingUiViewModel.getStayTime().toInt())
    }

    override fun onClick(v: View?) {
        // Dispatches by view identity, so only the two policy links registered in setListener do
        // anything.
        when (v) {
            binding.privacyPolicy -> {
                billingUiViewModel.openPrivacyPolicy(this)
            }
            binding.subPolicy -> {
                billingUiViewModel.openSubPolicy(this)
            }
        }
    }

    /**
     * super is not called; the back press becomes a LiveData event so that its observer decides
     * between the dialog and finishing.
     */
    override fun onBackPressed() {
        billingUiViewModel.getBackPressedEvent().setValue(true)
    }

    /**
     * Returns true only the first time it is ever called, because it immediately persists false
     * under pref_key_first_back.
     */
    private fun checkShowDialog(): Boolean {
        val firstBack = SharedPrefUtils.getBoolean(R.string.pref_key_first_back, true)
        if (firstBack) {
            SharedPrefUtils.put(R.string.pref_key_first_back, false)
        }
        return firstBack
    }
}
