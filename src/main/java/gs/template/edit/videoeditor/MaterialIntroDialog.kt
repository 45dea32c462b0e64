/*
 * Shows a translucent dialog that previews one material and offers ways to start using it:
 * watching an ad, buying a subscription, or using it straight away. The companion factory packs
 * the material and list context into the fragment arguments. onViewCreated reads them back, builds
 * the preview child fragment, decides which action buttons to show and wires every button to
 * onClick. A completed or failed ad, a purchase and the try-now button end by calling
 * listener.tryNow, so the caller must set listener for the dialog to do more than report stats.
 */
package gs.template.edit.videoeditor

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import gs.template.edit.R
import gs.template.edit.videoeditor.pagereport.IntroDialogStats
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.pojo.MaterialResolver
import gs.template.edit.videoeditor.util.BillingUtil
import gs.template.share.MaterialPreviewNewFragment
import gs.template.util.ActivityContextUtil
import gs.template.util.ClickUtils
import gs.template.util.DensityUtils
import gs.template.util.NetworkUtils
import gs.template.util.UrlStringUtils
import gs.template.util.widget.dialog.TranslucentDialog
import gs.template.edit.videoeditor.dialog.VeLoadingDialog

import java.io.Serializable
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_material_intro.*

import mt.service.ad.IADService
import mt.service.ad.ProxyAdListener
import mt.service.billing.BillingIntentBuilder
import mt.service.billing.IBillingProxyService

import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil as Toast

/*
    素材介绍弹窗
 */
class MaterialIntroDialog : TranslucentDialog(TranslucentDialog.TranslucentDialogConfig()), View.OnClickListener {
    /**
     * Keys under which the factory stores the dialog state and readArguments reads it back;
     * readArguments falls back to its defaults for any key absent from the Bundle.
     */
    companion object {
        private const val TAG = "MaterialIntroDialog"
        private val isFromUrlKey = "isFromUrl"
        private val materialKey = "material"
        private val listPositionKey = "listPosition"
        private val fromKey = "from"
        private val tabTypeKey = "tabType"
        private val previewUrlKey = "previewurl"
        private val videoUrlKey = "videourl"
        private val biIdKey = "biId"
        private val authorKey = "author"
        /**
         * 是否刚完成购买
         */
        private val justPurchasedKey = "justPurchased"

        /**
         * Factory for the normal case, where the dialog is not opened right after a purchase.
         */
        fun newInstance(materialItem: MaterialItem, listPosition: Int, from: Int,  tabType: String) : MaterialIntroDialog {
            return newInstanceWithOptions(materialItem, listPosition, from, tabType, false)
        }


        /**
         * Keeps all state in the arguments Bundle rather than in constructor fields, so the values
         * survive the framework recreating the fragment. isFromUrl is stored as false, so initView
         * takes the material's own preview path. The cast to Serializable throws
         * ClassCastException unless MaterialItem implements it.
         */
        fun newInstanceWithOptions(materialItem: MaterialItem,
                                   listPosition: Int,
                                   from: Int,
                                   tabType: String,
                                   justPurchased: Boolean): MaterialIntroDialog {
            val instance = MaterialIntroDialog()
            val args = Bundle()
            args.putSerializable(materialKey, materialItem as Serializable)
            args.putInt(listPositionKey, listPosition)
            args.putInt(fromKey, from)
            args.putString(tabTypeKey, tabType)
            args.putBoolean(justPurchasedKey, justPurchased)
            args.putBoolean(isFromUrlKey, false)
            instance.arguments = args
            return instance
        }
    }

    /**
     * Called when the user should go on to use the material.
     */
    interface OnDialogListener {
        fun tryNow()
    }
    /**
     * 当前展示的素材
     */
    private lateinit var material: MaterialItem
    /**
     * item在列表中的位置
     */
    private var listPosition: Int = 0

    /**
     * 是否刚完成购买
     */
    private var justPurchased: Boolean = false

    /**
     * 使用fragment来播放图片和视频
     */
    private lateinit var previewFragment: MaterialPreviewNewFragment
    /**
     * 加载框
     */
    private var loadingDialog: VeLoadingDialog? = null
    /**
     * 素材的埋点上报器
     */
    private var statsReporter: IntroDialogStats? = null

    /**
     * 当前页面由外部是否传入的预览图和视频地址
     */
    private var isFromUrl : Boolean = false

    /**
     * Set by the caller after creation and not kept in the arguments, so a recreated dialog has no
     * listener and every listener?.tryNow() call does nothing.
     */
    var listener: OnDialogListener? = null

    /**
     * 来源
     */
    private var from: Int = 99

    /**
     * 素材Tab
     */
    private var tabType: String = ""

    /**
     * Read from the arguments and used in initView only when isFromUrl is true.
     */
    private var videoUrl: String = ""
    private var previewUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_material_intro
    }

    /**
     * Order matters: readArguments must set the lateinit material before initView touches it, and
     * the views must exist before click listeners are bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        initView()
        bindClickListeners()
    }

    /**
     * If arguments is null the block is skipped, material stays uninitialised and initView throws
     * UninitializedPropertyAccessException. The material cast also throws if the stored value is
     * missing. A missing from value becomes 0 here, not the field's initial 99.
     */
    private fun readArguments() {
        arguments?.run {
            isFromUrl = getBoolean(isFromUrlKey, false)
            material = getSerializable(materialKey) as MaterialItem
            listPosition = getInt(listPositionKey, 0)
            from = getInt(fromKey, 0)
            tabType = getString(tabTypeKey, "")
            videoUrl = getString(videoUrlKey, "")
            previewUrl = getString(previewUrlKey, "")
            justPurchased = getBoolean(justPurchasedKey, false)
            statsReporter = IntroDialogStats(material)
        }
    }

    /**
     * Reports the show event, picks preview sources, commits the preview fragment and then sets
     * the buttons and texts. maxWidth is the screen width minus 48dp, and is handed through
     * MaterialResolver to getMultPreImg and getMultPreVideo.
     */
    private fun initView() {
        statsReporter?.reportDialogShow() // 展示时上报
        val maxWidth = DensityUtils.getWidthPx() - DensityUtils.dp2px(48.0f)
        val resolver = MaterialResolver(maxWidth.toInt())
        if (isFromUrl) {
            // An empty previewUrl argument falls back to the material's own preview image.
            val previewImg = if (previewUrl.isEmpty()) {
                material.previewImgUrl
            } else {
                previewUrl
            }
            val ratio = parseRatio(videoUrl)
            previewFragment = MaterialPreviewNewFragment.newInstance(videoUrl,
                previewImg, false, false, false, Color.BLACK, ratio)
        } else {
            val previewImg = material.getMultPreImg(resolver)
            val multPreVideo = material.getMultPreVideo(resolver)
            previewFragment = MaterialPreviewNewFragment.newInstance(multPreVideo,
                previewImg, false, false, false, Color.BLACK, parseRatio(multPreVideo))
        }

        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // that it may not be restored.
        childFragmentManager.beginTransaction()
            ?.replace(R.id.preview_fragment, previewFragment)
            ?.commitAllowingStateLoss()

        /// 根据当前的支持的准入动作决定显示哪些
        val model = material.subscriptionModel

        // With no subscription model the buttons keep their layout visibility. Just after a
        // purchase the ad and try-now buttons are hidden. Otherwise the ad and pro buttons follow
        // showIntroAd and showIntroSub, and try-now appears only when neither is offered; for
        // example, showIntroAd=false with showIntroSub=false shows try-now alone.
        if (model != null) {
            if (justPurchased) {
                bg_try_free?.visibility = View.GONE
                bg_try_now?.visibility = View.GONE
            } else {
                bg_try_free?.visibility = if (model.showIntroAd) View.VISIBLE else View.GONE
                bg_pro_unlock?.visibility = if (model.showIntroSub) View.VISIBLE else View.GONE
                bg_try_now?.visibility = if (!model.showIntroAd && !model.showIntroSub) View.VISIBLE else View.GONE
            }
        }

        tv_material_name?.text = material.biName
        // An absent or empty author hides the author line; otherwise the name is formatted into
        // the provide_author string with Locale.US.
        if (material.authorName.isNullOrEmpty()) {
            tv_material_author?.visibility = View.GONE
        } else {
            tv_material_author?.text = String.format(Locale.US, getString(R.string.provide_author), material.authorName)
        }

        // When try-now is visible the bottom view is set to 24dp tall; the cast requires its
        // layout params to be ConstraintLayout ones.
        if (bg_try_now?.visibility == View.VISIBLE){
            val constraintLayoutParams = bottom?.layoutParams as ConstraintLayout.LayoutParams
            constraintLayoutParams.height = DensityUtils.dip2px(24.0f)
            bottom?.layoutParams = constraintLayoutParams
        }
    }

    /**
     * Reads width and height query parameters from the video URL and, when both are present, sets
     * the preview container's dimensionRatio and returns it. Landscape or square sizes keep their
     * ratio, e.g. width=1280 and height=720 give "1280:720". Portrait sizes such as 720x1280
     * become "1:1". Missing parameters leave the layout untouched and return "1:1". Non-numeric
     * values make toInt throw NumberFormatException.
     */
    private fun parseRatio(videoUrl: String): String {
        UrlStringUtils.getUrlParams(videoUrl).let {
            if (it.containsKey("width") && it.containsKey("height")) {
                val width = it["width"]?.toInt() ?: 1
                val height = it["height"]?.toInt() ?: 1
                val lp = preview_fragment?.layoutParams as ConstraintLayout.LayoutParams
                if (width >= height) {
                    lp.dimensionRatio = "$width:$height"
                } else {
                    lp.dimensionRatio = "1:1"
                }
                preview_fragment?.layoutParams = lp
                return lp.dimensionRatio
            }
        }
        return "1:1"
    }

    /**
     * All four views share onClick, which tells them apart by identity.
     */
    private fun bindClickListeners() {
        bg_try_free?.setOnClickListener(this)

        bg_pro_unlock?.setOnClickListener(this)

        bg_try_now?.setOnClickListener(this)

        image_close?.setOnClickListener(this)
    }

    /**
     * Fast repeated clicks are dropped first. The remaining clicks are matched against the
     * synthetic view references, so a view not among them does nothing.
     */
    override fun onClick(v: View?) {
        if (v != null && ClickUtils.isFastClick(v)) {
            // 快速重复点击时忽略
            return
        }

        when (v) {
            bg_try_free -> { // 观看视频使用
                statsReporter?.reportItemClick(2) // 看视频(静音)插入按钮被点击
                // Without a network the ad path reports a failure and stops, leaving the dialog
                // open.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    Toast.showToast(R.string.network_error)
                    sendHiidoEvent(false, "network error")
                    return
                }

                //show loading dialog
                loadingDialog = VeLoadingDialog().apply {
                    // The loading dialog cannot be closed by tapping outside, so it stays until an
                    // ad callback or a failed show hides it.
                    cancelOutsize = false
                    show(ActivityContextUtil.getFragmentActivityFromContext(this@MaterialIntroDialog.context)
                        .supportFragmentManager, "loading dialog")
                }
                // 广告服务
                val suc = Axis.getService(IADService::class.java)?.let { adService ->
                    adService.showADIfCould(8, activity, null, object : ProxyAdListener(null) {
                        // Set only by onAdCompleted. If an ad is closed before it finished,
                        // onAdClosed still dismisses the dialog but reports no success and does
                        // not call tryNow.
                        private var adCompleted = false

                        override fun onAdClosed() {
                            adService.destroyAd(8)
                            loadingDialog?.hide() // hide loading
                            dismiss()
                            /// 上报埋点事件
                            if (adCompleted) {
                                sendHiidoEvent(true, null)
                                listener?.tryNow()
                            }
                        }

                        // A load failure still lets the user proceed, and it is reported as a
                        // failed insertion with its code and message.
                        override fun onAdLoadFailed( errorCode: Int,error: Error?) {
                            super.onAdLoadFailed(errorCode,error)
                            loadingDialog?.hide()
                            dismiss()
                            listener?.tryNow()
                            sendHiidoEvent(false, "onAdLoadFailed, error code = $errorCode, message = ${error?.message}")
                        }

                        override fun onAdCompleted() {
                            super.onAdCompleted()
                            adCompleted = true
                        }
                    })
                } ?: false

                 // 广告未能展示时直接进入使用
                if (suc) {
                    // do nothing here
                } else {
                    // Reached when no ad service is registered or showADIfCould returned false;
                    // the user proceeds without an ad.
                    sendHiidoEvent(false, "showADIfCould is false")
                    loadingDialog?.hide()
                    listener?.tryNow()
                }

            }
            bg_pro_unlock -> {
                // 开通Pro VIP解锁使用
                statsReporter?.reportItemClick(3) // 开通Pro\VIP解锁插入按钮被点击
                // Opens the billing screen, then observes the purchase LiveData with this dialog
                // as lifecycle owner. Updates therefore arrive only while the dialog is started,
                // and the observer is removed when the dialog is destroyed.
                val currentFragmentActivity = this.getActivity()
                currentFragmentActivity?.run {
                    val tab = BillingIntentBuilder().setFrom("5").setAdFrom(tabType)
                    val intent = tab.fromMap(BillingUtil.toBillingParams(material)).build()
                    Axis.getService(IBillingProxyService::class.java)?.gotoSubActivity(currentFragmentActivity, intent)
                    // 购买成功后关闭弹窗并使用素材
                    Axis.getService(IBillingProxyService::class.java)?.isPurchasedLiveData?.observe(
                            this@MaterialIntroDialog, object : Observer<Boolean>{
                        override fun onChanged(t: Boolean?) {
                            handlePurchaseResult(t)
                        }

                        fun handlePurchaseResult(isPurchased: Boolean?) {
                            // Only an explicit true counts; null or false leaves the dialog open.
                            if (isPurchased == true) {
                                statsReporter?.reportBuySuccess() // 购买成功时上报
                                dismiss()
                                listener?.tryNow()
                            }
                        }
                    })
                }
            }

            bg_try_now -> {
                // 立即使用
                statsReporter?.reportItemClick(1) // 立即使用插入按钮被点击
                dismiss()
                listener?.tryNow()
            }

            image_close -> {
                // 取消按钮被点击
                statsReporter?.reportItemClick(4)
                dismiss()
            }
        }
    }


    /**
     * Runs on every resume, including the return from the billing screen opened by the pro button.
     */
    override fun onResume() {
        super.onResume()
        // 刷新购买状态
        Axis.getService(IBillingProxyService::class.java)?.queryPurchasesAsync()
    }

    /// ------------- 埋点事件 -----------

    /**
     * 上报广告插入结果
     */
    private fun sendHiidoEvent(suc: Boolean, failedReason: String?) {
        // Called with true only when an ad ran to completion and was then closed; every other
        // outcome passes false along with a reason.
        val params = Property()
        // key1: 判断广告是否成功插入; 值为0失败, 1成功
        params.putString("key1", if (suc) "1" else "0")

        // key2: 失败原因
        params.putString("key2", failedReason ?: "")
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0015", params)
    }



}
