/*
 * Acts as the main screen: on a normal launch it sets up a MainViewModel, hands the launch intent
 * to the AppsFlyer and deeplink services, inflates the layout, and attaches one fragment per tab
 * from the static tabRegister. LiveData from IBillingProxyService drives the rest: the ready state
 * picks one of the subscription screen, pending-order dialog or notification guide; the purchase
 * state switches ads on or off; a pending order opens a dialog at most once. Tab switching is a
 * show/hide over homeFragmentList, keyed by index into the tab list. The order of steps in
 * onCreate matters, because the observers read mainViewModel and find views in the layout.
 */
package gs.template.common

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver

import com.alibaba.android.arouter.facade.annotation.Route

import gs.template.common.event.EnterMaterialEdit
import gs.template.common.notification.NotificationGuideManager
import gs.template.common.widget.BannerADContainerView
import gs.template.router.IMainFragment
import gs.template.share.listener.widget.RateGuideDialog
import gs.template.share.listener.widget.RateShowStrategy
import gs.template.util.RomUtils
import gs.template.util.log.MLog
import gs.template.util.pref.SharedPrefUtils

import mt.service.ad.AdItem
import mt.service.ad.IADService
import mt.service.ad.ProxyAdListener
import mt.service.appsflyer.IDeeplinkService
import mt.service.billing.IAppsFlyerService
import mt.service.billing.IBillingProxyService

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil as ToastUtils

@Route(path = "/main/mainActivity")
class MainActivity : FragmentActivity(), Observer<String> {

    /**
     * Holds fragments in the same order as tabRegister.tabList, because each loop pass in
     * setupFragments appends exactly one; tabChanged and onBackPressed treat positions here as tab
     * indexes, and index 0 counts as the home tab.
     */
    private val homeFragmentList: MutableList<Fragment> = ArrayList()

    /**
     * True from onResume until onPause; setupBillingObservers also sets it during onCreate.
     */
    private var isForeground = false

    private lateinit var mainViewModel: MainViewModel
    /**
     * Stays false when onCreate finishes early, so onBackPressed does nothing on an activity that
     * never inflated its layout.
     */
    private var hasSetContentView: Boolean = false
    /**
     * The preference defaults to true, so a fresh install counts as a first open.
     */
    private var firstOpen = true
    /**
     * Limits the interstitial to one showing for the life of this activity instance.
     */
    private var shownInterstitialAd = false
    /**
     * Rebuilt whenever the purchase state reports not purchased, and destroyed on purchase, on ad
     * close and in onDestroy.
     */
    private var interstitialAdSet: AdItem? = null

    private val mHandler: Handler = Handler(android.os.Looper.getMainLooper())

    companion object {
        const val TAG = "MainActivity"
        const val EXT_LAST_TAB_INDEX = "extLastTabIndex"

        // Static and shared by every instance; it must be registered before the activity is
        // created, otherwise setupFragments adds no fragments and the view model receives null.
        var tabRegister: TabRegister? = null

        fun registerMainFragment(tabRegister: TabRegister){
            this.tabRegister = tabRegister
        }
    }

    /**
     * Callback for the pending-order LiveData that setupFragments subscribes with this activity as
     * the observer.
     */
    override fun onChanged(t: String?) {
        handlePendingOrder(t)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        MLog.info(TAG, "onCreate $this, savedInstanceState = $savedInstanceState, isTaskRoot = $isTaskRoot")
        super.onCreate(savedInstanceState)


        // 任务栈中已有实例时，从桌面图标再次启动的实例直接结束
        if (!isTaskRoot) {
            // An extra launcher MAIN intent, which arrives when an instance already exists below
            // this one, ends here before any state is set up.
            if (intent != null && intent!!.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent!!.action){  finish()
            return
            }

        }

        // The flag is written as false before the redirect, so the guide path runs on only one
        // launch; without a billing service the first open continues as a normal start.
        firstOpen = SharedPrefUtils.getBoolean(R.string.pref_key_first_enter_app, true)
        if (firstOpen) {
            SharedPrefUtils.put(R.string.pref_key_first_enter_app, false)
            val billingService = Axis.getService(IBillingProxyService::class.java)
            if (billingService != null) {
                billingService.firstShowGuide(this)
                finish()
                return
            }
        }
        // The view model must exist before initDelayedViews, because the billing and tab observers
        // read mainViewModel.
        initViewModel(savedInstanceState)
        // 这里修改状态栏颜色
        setImmersiveSticky(true)
        initDelayedViews(savedInstanceState)
        delayResource(savedInstanceState)

    }



    private fun initViewModel(savedInstanceState: Bundle?) {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        mainViewModel.tabRegister = tabRegister
        // Restores the tab saved in onSaveInstanceState; for example, a saved 2 becomes
        // lastTabIndex 2, and a missing key gives 0.
        if (savedInstanceState != null) {
            val lastTabIndex = savedInstanceState.getInt(EXT_LAST_TAB_INDEX, 0)
            mainViewModel.lastTabIndex = lastTabIndex
        }

        // Each service is optional; when Axis returns null, that step is skipped.
        val appsFlyerService = Axis.getService(IAppsFlyerService::class.java)
        appsFlyerService?.let {
            it.openMainPage()
            it.handleLaunchIntent(this@MainActivity, intent)
        }
        val deepLinkService = Axis.getService(IDeeplinkService::class.java)
        deepLinkService?.let {
            it.handleLaunchIntent(this@MainActivity, intent)
            it.setIsMainActivityCreated(true)
        }
    }

    private fun initDelayedViews(savedInstanceState: Bundle?) {
        MLog.info(TAG, "delayCreate $this, $savedInstanceState, $intent")

        // Must run before setupBillingObservers, which looks up bottom_bar, content_fl and
        // tabViewStub in this layout.
        setContentView(R.layout.main_activity)

        hasSetContentView = true

        //支付相关Observer
        setupBillingObservers()

        val window = this@MainActivity.window
        // The two nested posts queue the Sly subscription behind the decor view's pending work and
        // one more main-looper turn, so it runs only after onCreate has returned.
        window.decorView.post(object : Runnable {
            override fun run() {
                mHandler.post(object : Runnable {
                    override fun run() {
                        bindActivityToService()
                    }
                })
            }
        })

        val intent = this.intent
        MainHiddoReport.reportAppLaunch(intent)
        RateShowStrategy.updateLaunchDates()
    }

    private fun delayResource(savedInstanceState: Bundle?) {
        MLog.info(TAG, "delayResource")
    }

    override fun onNewIntent(intent: Intent) {
        MLog.info(TAG, "onNewIntent $this, $intent")
        super.onNewIntent(intent)
    }



    /**
     * Registers the readiness and purchase observers, sets a one-time background removal, then
     * builds the tabs; it runs once, from initDelayedViews.
     */
    private fun setupBillingObservers() {
        val billingService = Axis.getService(IBillingProxyService::class.java)
        billingService?.apply {
            this.isReadyLiveData.observe(this@MainActivity,
                Observer<Boolean> { isReady ->
                    Logger.w(TAG, "is data ready = ${isReady ?: false}")
                    // A null value counts as not ready, and once a pending-order dialog has been
                    // shown neither the subscription screen nor the notification guide is tried.
                    if ((isReady ?: false) && !mainViewModel.hasShowPendingDialog) {
                        mainViewModel.hasShowSubActivity = mainViewModel.showSubActivityIfNeed(this@MainActivity)
                        Logger.w(
                            TAG,
                            "has sub = ${mainViewModel.hasShowSubActivity}, has pending = ${mainViewModel.hasShowPendingDialog}"
                        )
                        if (!mainViewModel.hasShowSubActivity && !mainViewModel.hasShowPendingDialog) {
                            Logger.w(TAG, "show notication guide")
                            mainViewModel.hasShowNotificationDialog =
                                NotificationGuideManager.showGuideIfNeed(this@MainActivity)
                        }
                    }
                })

        }

        // For example, true destroys any interstitial and hides the banner; false destroys the old
        // ad set before creating and loading a new one, so only one ad set is held at a time.
        val purchasedLiveData = Axis.getService(IBillingProxyService::class.java)?.isPurchasedLiveData
        purchasedLiveData?.observe(this,
            Observer<Boolean> { isPurchased ->
                if (isPurchased ?: false) {
                    interstitialAdSet?.destroy()
                    findViewById<BannerADContainerView>(R.id.bottom_bar)?.visibility = View.GONE
                } else {
                    val adService = Axis.getService(IADService::class.java)
                    interstitialAdSet?.destroy()
                    interstitialAdSet = adService?.createAdSet(1, this, null)
                    interstitialAdSet?.setAdListener(object : ProxyAdListener(null) {
                        override fun onAdClosed() {
                            interstitialAdSet?.destroy()
                        }
                    })
                    interstitialAdSet?.loadAd()
                    adService?.showADIfCould(2, this, findViewById<ViewGroup>(R.id.bottom_bar))
                }
            })

        isForeground = true



        // 首次绘制前去掉窗口背景
        this@MainActivity.window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                this@MainActivity.window?.setBackgroundDrawable(ColorDrawable(0))
                this@MainActivity.window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                return false
            }
        })
        // Runs after the layout is set, because the fragments are added into content_fl.
        setupFragments()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }

    private fun bindActivityToService() {
        Sly.subscribe(this)
    }


    /**
     * Purchases are queried again on every start, including returns from the background.
     */
    override fun onStart() {
        super.onStart()
        val musicBillingService = Axis.getService(IBillingProxyService::class.java)
        musicBillingService?.apply {
            this.queryPurchasesAsync()
        }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true

        // The dialog appears only when RateShowStrategy allows it; postLaunchFinish then records
        // that it was shown.
        if (RateShowStrategy.canShowWhenLaunchFinish()) {
            val dialog = RateGuideDialog()
            dialog.show(supportFragmentManager, "rate dialog")
            RateShowStrategy.postLaunchFinish()
        }
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written while no tab has been selected, so a restore then falls back to index
        // 0.
        val index = mainViewModel.selectTabIndexLiveData.value
        if (index != null) {
            outState.putInt(EXT_LAST_TAB_INDEX, index)
        }
    }

    /**
     * After recreation, a fragment is reused by its tag, the class simple name, instead of being
     * created again, which avoids duplicates; tabs marked lazyInflate are added only later, by
     * tabChanged.
     */
    private fun setupFragments() {
        var index = 0
        if (tabRegister != null && tabRegister!!.tabList != null) {
            for (tabInfo in tabRegister!!.tabList!!) {
                val fragment = supportFragmentManager?.findFragmentByTag(
                    tabInfo.clazz.simpleName
                )
                if (fragment == null) {
                    homeFragmentList.add(tabInfo.clazz.newInstance() as Fragment)
                } else {
                    homeFragmentList.add(fragment)
                }

                // The post-increment reads the fragment appended in this pass, then advances to
                // the next tab index.
                val currentFragment = homeFragmentList.getOrNull(index++)
                if (currentFragment != null && !tabInfo.lazyInflate) {

                    if (!currentFragment.isAdded)
                        supportFragmentManager?.beginTransaction()
                            ?.add(
                                R.id.content_fl,
                                currentFragment,
                                currentFragment.javaClass.simpleName
                            )
                            ?.commitAllowingStateLoss()

                }
            }
        }

        mainViewModel.createTabIfNeed(this, findViewById<ViewStub>(R.id.tabViewStub))
        // 监听 tab相关的数据变化
        mainViewModel.selectTabIndexLiveData.observe(this, Observer<Int> { tabChanged(it) })



        val iBillingProxyService = Axis.getService(IBillingProxyService::class.java)
        if (iBillingProxyService != null) {
            // The activity itself is the observer, so handlePendingOrder and onDestroy can remove
            // it by reference.
            iBillingProxyService.pendingOrderLiveData()?.observe(this, this)
        }
    }


    /**
     * 状态栏高版本沉浸式模式代码适配.
     */
    private fun setImmersiveSticky(showDarkStatusBar: Boolean) {
        // With true, API 21–22 gets a half-transparent status bar and no light-icon flag, while
        // API 23 and up gets a light status bar over a transparent color; with false, a Meizu ROM
        // is checked before the API level. In the shown code it is called only with true.
        if (showDarkStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.statusBarColor = ContextCompat.getColor(
                    this,
                    R.color.color_status_bar_half_transparent
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = Color.TRANSPARENT
            }
        } else {
            when {
                RomUtils.isMeizuRom() -> com.gyf.barlibrary.FlymeOSStatusBarFontUtils.setStatusBarDarkIcon(
                    this,
                    true
                )
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                    MLog.debug(
                        TAG,
                        "setImmersiveSticky():Pre:" + Integer.toHexString(window.decorView.systemUiVisibility)
                    )
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.statusBarColor = Color.TRANSPARENT
                    MLog.debug(
                        TAG,
                        "setImmersiveSticky():Post:" + Integer.toHexString(window.decorView.systemUiVisibility)
                    )
                }
            }
        }
    }

    /**
     * Forwards the result to every tab fragment, including hidden and unadded ones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        MLog.info(
            TAG,
            "onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $intent"
        )
        super.onActivityResult(requestCode, resultCode, intent)
        for (fragment in homeFragmentList) {
            fragment.onActivityResult(requestCode, resultCode, intent)
        }
    }


    /**
     * 两次返回键间隔小于 1500 ms 时退出.
     */
    private var exitTimestamp = -1L
    /**
     * Only the home fragment acts. If it is visible and accepts back, it handles the press;
     * otherwise two presses less than 1500 ms apart exit, for example presses at 10000 ms and
     * 11000 ms differ by 1000 and finish. Every call then shows index 0 and hides the rest.
     */
    override fun onBackPressed() {
        MLog.info(TAG, "onBackPressed $this")
        if (!hasSetContentView) {
            return
        }

        for ((index, fragment) in homeFragmentList.withIndex()) {
            if (index == 0) {
                if (!fragment.isHidden) {
                    // Assumes the first tab's fragment implements IMainFragment; any other type
                    // fails this cast.
                    if ((fragment as IMainFragment).validBackPressed()) {
                        (fragment as IMainFragment).onBackPressed()
                        return
                    } else {
                        if (SystemClock.elapsedRealtime() - exitTimestamp < 1500) {
                            finish()
                        } else {
                            ToastUtils.showToast(R.string.str_press_back_again_to_exit)
                            exitTimestamp = SystemClock.elapsedRealtime()
                        }
                    }
                }
                supportFragmentManager?.beginTransaction()?.show(fragment)?.commitAllowingStateLoss()
            } else {
                supportFragmentManager?.beginTransaction()?.hide(fragment)?.commitAllowingStateLoss()
            }
        }
    }



    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        MLog.info(TAG, "onDestroy $this")


        // Undoes what setup registered: the Sly subscription, the interstitial and the
        // pending-order observer.
        Sly.unSubscribe(this)
        interstitialAdSet?.destroy()
        val iBillingProxyService = Axis.getService(IBillingProxyService::class.java)
        iBillingProxyService?.apply {
            this.pendingOrderLiveData()?.removeObserver(this@MainActivity)
        }
        super.onDestroy()
    }


    /**
     * Null is ignored. For example, with three fragments and index 1, fragments 0 and 2 are hidden
     * if added, and 1 is shown, or added on its first selection; an index outside the list hides
     * and shows nothing.
     */
    private fun tabChanged(index: Int?) {
        index?.let {
            var i = 0
            for (fragment in homeFragmentList) {
                if (i != index) {
                    if (fragment.isAdded) {
                        val temp = homeFragmentList.getOrNull(index)
                        if (temp != null) {
                            supportFragmentManager?.beginTransaction()?.hide(fragment)
                                ?.commitAllowingStateLoss()
                        }
                        Logger.w(
                            TAG, "hide fragment, index = $i, name = ${fragment
                                .javaClass.simpleName}"
                        )
                    }
                }
                i++
            }
            val temp = homeFragmentList.getOrNull(index)
            if (temp != null) {
                if (temp.isAdded) {
                    supportFragmentManager?.beginTransaction()?.show(temp)
                        ?.commitAllowingStateLoss()
                } else {
                    supportFragmentManager?.beginTransaction()
                        ?.add(R.id.content_fl, temp, temp.javaClass.simpleName)
                        ?.commitAllowingStateLoss()
                }
                Logger.w(
                    TAG,
                    "hide fragment, index = $temp, name = ${temp.javaClass.simpleName}"
                )
            }
        }
    }

    @MessageBinding
    fun handleEnterMaterialEdit(message: EnterMaterialEdit) {
        // The flag is set even when no ad set exists, such as after a purchase, so no later
        // message retries; messages that need payment leave it unset.
        if (!shownInterstitialAd && !message.isNeedPay()) {
            shownInterstitialAd = true
            interstitialAdSet?.apply {
                this.showOnLoaded()
            }
        }
    }

    /**
     * The first non-null order removes the observer, so later orders are never handled here; the
     * dialog is skipped if it or the subscription screen has already been shown.
     */
    private fun handlePendingOrder(pendingOrder: String?) {
        if (pendingOrder != null) {
            Axis.getService(IBillingProxyService::class.java)
                ?.apply { this.pendingOrderLiveData()?.removeObserver(this@MainActivity) }
            if (mainViewModel.hasShowPendingDialog || mainViewModel.hasShowSubActivity) {
                // do nothing.
            } else {
                mainViewModel.hasShowPendingDialog = true
                Logger.w(
                    TAG,
                    "show pending dialog"
                )
                Axis.getService(IBillingProxyService::class.java)
                    ?.apply { showPendingDialog(this@MainActivity, pendingOrder) }
            }
        }
    }


}
