/*
 * Shows the screen after an item is made, with a result fragment on top and a row of share buttons
 * below. onCreate injects the routed ShareIntent, then builds the action bar, checks which target
 * apps are installed, wires the buttons and picks the fragment, in that order. Each button click
 * is screened here for an installed app and, for some buttons, a network, then handed to the
 * fragment's share. On resume a rate, promotion or ad prompt is chosen from RateShowStrategy
 * counters. Leaving by back, arrow or exit posts Sly events.
 */
package gs.template.share

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import gs.template.share.events.ExitEvent
import gs.template.share.events.ExtResEvent
import gs.template.share.events.FinishEvent
import gs.template.share.listener.widget.NoizzGpGuideDialog
import gs.template.share.listener.widget.RateGuideDialog
import gs.template.share.listener.widget.RateShowStrategy
import gs.template.util.AppConfigSpeedUpHelper
import gs.template.util.AppUtils
import gs.template.util.IWatchActivityScroll
import gs.template.util.NetworkUtil
import gs.template.util.ScreenUtils
import gs.template.util.ScrollObserver
import gs.template.util.share.ShareIntent
import gs.template.util.toast.NorToast

import kotlinx.android.synthetic.main.activity_share.*

import mt.service.ad.AdItem
import mt.service.ad.IADService

import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.util.UrlUtils

/**
 * Reached through ARouter at this path; the caller puts a ShareIntent under "share_intent", which
 * inject reads.
 */
@Route(path = "/share/sharepath")
class ShareActivity : FragmentActivity(), View.OnClickListener, ScrollObserver {

    /**
     * Set by the facebook, whatsapp, instagram and wallpaper clicks and consumed once in onResume,
     * where it counts one share success.
     */
    private var isShareActionClick = false
    /**
     * Added in initView; it performs the share and export, takes the scroll offset and receives
     * forwarded activity results.
     */
    private var containerFragment: MaterialEditResultBaseFragment? = null
    /**
     * Created in initData, loaded on each button click and shown from onResume only when no dialog
     * is chosen.
     */
    private var adSet: AdItem? = null

    @Autowired(name = "share_intent")
    lateinit var shareIntent: ShareIntent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RateShowStrategy.incrementMakeSuccessCount()
        // inject must run before initActionBar and initView, which read the lateinit shareIntent
        // and would throw if it were unset.
        ARouter.getInstance().inject(this)
        // Paired with the unSubscribe call in onDestroy.
        Sly.subscribe(this)
        // The TikTok SDK is set up before a share can reach it.
        ShareSdkManger.INSTANCE.init()
        // The layout is set before the init calls because they reach views through synthetic
        // properties.
        setContentView(R.layout.activity_share)
        initActionBar()
        initData(savedInstanceState)
        initListener()
        initView()
    }

    private fun initActionBar() {
        act_base_action_bar.setBackgroundColor(ActivityCompat.getColor(this, R.color.colorPrimary))
        act_base_action_bar.setLeftIcon(R.drawable.actionbar_arrow_selector, View.OnClickListener {
            finish()
            Sly.postMessage(FinishEvent())
            // getLong returns 0 when the key is missing, so a 0 id posts no ExtResEvent.
            shareIntent.bundle?.getLong("ext_res_id", 0)?.let { id ->
                if (id != 0L) {
                    Sly.postMessage(ExtResEvent(id))
                }
            }
        })
        act_base_action_bar?.showBottomLine(false)
        // The exit button posts ExitEvent instead of FinishEvent and otherwise mirrors the back
        // arrow.
        act_base_action_bar?.setRight1Text(getString(R.string.exit), View.OnClickListener {
            finish()
            Sly.postMessage(ExitEvent())
            shareIntent.bundle?.getLong("ext_res_id", 0)?.let { id ->
                if (id != 0L) {
                    Sly.postMessage(ExtResEvent(id))
                }
            }
        })
        val rightLayout = act_base_action_bar?.right1Layout
        val count = rightLayout?.childCount ?: 0
        // Styles the first child of the right layout, the exit label, as bold 18sp text when it is
        // a TextView.
        if (count > 0) {
            val exit = rightLayout?.getChildAt(0)
            if (exit is TextView) {
                exit.typeface = Typeface.DEFAULT_BOLD
                exit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        // Each check stores its result in the matching flag and disables the icon when the app is
        // absent; onClick reads the flags later.
        checkFacebookInstalled()
        checkWhatsappInstalled()
        checkInstagramInstalled()
        checkMessengerInstalled()
        checkTikTokInstalled()
        adSet = Axis.getService(IADService::class.java)?.createAdSet(5, this, null)
    }

    private fun initView() {

        // Type 2 uses the normal result fragment and hides the tiktok button; every other type
        // uses the post result fragment.
        if (shareIntent.shareType == 2) {
            containerFragment = MaterialEditNormalResultFragment.newInstance(shareIntent)
            share_tiktok?.visibility = View.GONE
        } else {
            containerFragment = SharePostResultFragment.newInstance(shareIntent)
        }
        // commitAllowingStateLoss does not throw if state was already saved, though the add may
        // then be lost on restore.
        supportFragmentManager.beginTransaction().add(R.id.header_layout, containerFragment!!, "ShareActivity").commitAllowingStateLoss()

        // For a network URL the download button stays and save_gallery hides; for any other path
        // the reverse.
        val isDownload = UrlUtils.isNetworkUrl(shareIntent.url)
        if (isDownload) {
            save_gallery?.visibility = View.GONE
        } else {
            share_download?.visibility = View.GONE
        }
    }

    /**
     * Their sum is what the fragment receives on each scroll.
     */
    private var parentScrollY = 0
    private var childScrollY = 0

    override fun onScroll(scrollY: Int) {
        this.parentScrollY = scrollY
        onScroll()
    }

    /**
     * Example: parent 120 and child 30 send 150, but only to a fragment that implements
     * IWatchActivityScroll.
     */
    private fun onScroll() {
        val scroll = childScrollY + parentScrollY
        if (containerFragment is IWatchActivityScroll) {
            (containerFragment as IWatchActivityScroll).onScroll(scroll)
        }
        // Read from the display on the first scroll, then cached while it stays positive.
        if (screenHeight <= 0) {
            screenHeight = ScreenUtils.getDisplay(this).height
        }
    }

    var screenHeight = 0

    /**
     * Stay true until initData runs the install checks.
     */
    private var facebookInstalled: Boolean = true
    private var instagramInstalled: Boolean = true
    private var whatsAppInstalled: Boolean = true
    private var messengerInstalled: Boolean = true
    private var tiktokInstalled: Boolean = true

    private fun checkFacebookInstalled() {
        facebookInstalled = AppUtils.appInstalled("com.facebook.katana", 0)
        facebook_iv?.isEnabled = facebookInstalled
    }

    private fun checkInstagramInstalled() {
        instagramInstalled = AppUtils.appInstalled("com.instagram.android", 0)
        instagram_iv?.isEnabled = instagramInstalled
    }

    private fun checkWhatsappInstalled() {
        whatsAppInstalled = AppUtils.appInstalled("com.whatsapp", 0)
        whatsapp_iv?.isEnabled = whatsAppInstalled
    }

    private fun checkMessengerInstalled() {
        messengerInstalled = AppUtils.appInstalled("com.facebook.orca", 0)
        messenger_iv?.isEnabled = messengerInstalled
    }

    private fun checkTikTokInstalled() {
        tiktokInstalled = AppUtils.appInstalled("com.ss.android.ugc.trill", 0)
        tiktok_iv?.isEnabled = tiktokInstalled
    }

    /**
     * Forwarded so the fragment sees the results of the flows it starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        containerFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun initListener() {
        share_facebook?.setOnClickListener(this)
        share_whatsapp?.setOnClickListener(this)
        share_instagram?.setOnClickListener(this)
        share_others?.setOnClickListener(this)
        share_link?.setOnClickListener(this)
        share_download?.setOnClickListener(this)
        share_tiktok?.setOnClickListener(this)
        share_messenger?.setOnClickListener(this)
        share_wallpaper?.setOnClickListener(this)
    }

    /**
     * loadAd runs on every click, before any check, so an ad can be loaded by the time onResume
     * calls showOnLoaded.
     */
    override fun onClick(view: View) {
        adSet?.loadAd()
        when (view.id) {
            R.id.share_facebook -> {
                isShareActionClick = true
                if (!facebookInstalled) {
                    NorToast.error(getString(R.string.str_facebook_is_not_installed))
                    return
                }
                // Only facebook and download also check the network; a type of -1 is treated as no
                // connection.
                if (NetworkUtil.getNetWorkType() == -1) {
                    NorToast.error(R.string.net_null)
                    return
                }
                containerFragment?.share(view)
            }
            R.id.share_whatsapp -> {
                isShareActionClick = true
                if (!whatsAppInstalled) {
                    NorToast.error(getString(R.string.str_whatsapp_is_not_installed))
                    return
                }
                containerFragment?.share(view)
            }
            R.id.share_instagram -> {
                isShareActionClick = true
                if (!instagramInstalled) {
                    NorToast.error(getString(R.string.str_instagram_is_not_installed))
                    return
                }
                containerFragment?.share(view)
            }
            R.id.share_wallpaper -> {
                isShareActionClick = true
                containerFragment?.share(view)
            }
            // Others and link skip the install check and leave isShareActionClick unset, so they
            // never lead to a share prompt.
            R.id.share_others -> {
                containerFragment?.share(view)
            }
            R.id.share_link -> {
                containerFragment?.share(view)
            }
            R.id.share_messenger -> {
                if (!messengerInstalled) {
                    NorToast.error(getString(R.string.str_messagener_is_not_installed))
                    return
                }
                containerFragment?.share(view)
            }
            R.id.share_tiktok -> {
                if (!tiktokInstalled) {
                    NorToast.error(getString(R.string.str_tiktok_is_not_installed))
                    return
                }
                containerFragment?.share(view)
            }
            R.id.share_download -> {
                if (NetworkUtil.getNetWorkType() == -1) {
                    NorToast.error(R.string.net_null)
                    return
                }
                containerFragment?.share(view)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume; after the dialog is shown, postMakeMaterialFinish records it.
        if (RateShowStrategy.shouldShowWhenMakeMaterialFinish()) {
            RateGuideDialog().show(supportFragmentManager, "rate dialog")
            RateShowStrategy.postMakeMaterialFinish()
        }
        // At most one follow-up per share: the rate dialog if allowed, else the promotion dialog
        // when shell_show_promote is true, else the loaded ad.
        if (isShareActionClick) {
            isShareActionClick = false
            RateShowStrategy.incrementShareSuccessCount()
            if (RateShowStrategy.canShowWhenShareFinish()) {
                RateGuideDialog().show(supportFragmentManager, "rate dialog")
                RateShowStrategy.postShareFinish()
            } else {
                if (AppConfigSpeedUpHelper.getBoolean("shell_show_promote", false)) {
                    NoizzGpGuideDialog().show(supportFragmentManager, "noizz guide dialog")
                } else {
                    adSet?.showOnLoaded()
                }
            }
        }
    }

    override fun onBackPressed() {
        containerFragment?.let {
            // A running export is cancelled before the events are posted and the activity
            // finishes.
            if (it.isExporting) {
                it.cancelExport()
            }
        }
        Sly.postMessage(FinishEvent())
        shareIntent.bundle?.getLong("ext_res_id", 0)?.let { id ->
            if (id != 0L) {
                Sly.postMessage(ExtResEvent(id))
            }
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad set from initData; unSubscribe pairs with the subscribe in onCreate.
        adSet?.destroy()
        Sly.unSubscribe(this)
    }
}
