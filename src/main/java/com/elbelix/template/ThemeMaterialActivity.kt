/*
 * Lets the user pick a downloaded material from the list fragment and preview it with their photo.
 * The material is unzipped into a local edit folder, the photo is copied or scaled into its image
 * slots, and the preview fragment's video filter, effect filters, background music and audio
 * tracks are set up from the material's uiinfo.conf and effect files. A switch runs switchMaterial
 * → switchMaterialInternal → prepareMaterial on a background thread, then posts startPreviewEffect
 * and endSwitch back to the main thread; the state field blocks export while a switch is under
 * way. Export passes through performExport's dialogs to exportMaterialWithWatermark, and
 * ExportVideoViewModel's LiveData drive the progress dialog and sharing. Music replacement and
 * photo cropping come back through onActivityResult under request codes 10 and 12.
 */
package com.elbelix.template

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.elbelix.template.repository.TabClassificationRepository
import com.ycloud.api.common.SnapShot
import com.ycloud.api.common.YCloudSdk
import com.ycloud.api.process.AudioExtractor
import com.ycloud.api.process.AudioTranscode
import com.ycloud.api.process.MediaTranscodeListener
import com.ycloud.filter.VideoFilter
import com.ycloud.gpuimagefilter.utils.FilterJSonKey
import com.yy.biu.biz.main.home.repository.databean.PreProcessItem
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.edit.videoeditor.BaseVideoPreviewFragment
import gs.template.edit.videoeditor.MaterialIntroDialog
import gs.template.edit.videoeditor.bean.VideoEditOptions
import gs.template.edit.videoeditor.bean.VideoTransitionBean
import gs.template.edit.videoeditor.cropper.VEImageCropperActivity
import gs.template.edit.videoeditor.cropper.VEMaskImageCropperActivity
import gs.template.edit.videoeditor.input.ImageAutoScaleUtil
import gs.template.edit.videoeditor.listener.MediaCallback
import gs.template.edit.videoeditor.orangefilter.GLMaskImageBuilder
import gs.template.edit.videoeditor.orangefilter.OFEventCallBackManager
import gs.template.edit.videoeditor.orangefilter.OFEventMessage
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.pojo.VideoInputBean
import gs.template.edit.videoeditor.util.FaceDetectUtils
import gs.template.edit.videoeditor.util.OrangeFilterUtil
import gs.template.edit.videoeditor.widget.ImpoveQualityDialog
import gs.template.edit.videoeditor.widget.MakeButton
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.share.service.IShareResultService
import gs.template.util.ActivityContextUtil
import gs.template.util.AppCacheFileUtil
import gs.template.util.BasicConfig
import gs.template.util.FileUtil
import gs.template.util.NetworkUtils
import gs.template.util.StringUtil
import gs.template.util.bitmap.BitmapUtils
import gs.template.util.share.ShareIntent
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.template.util.toast.NorToast
import gs.template.util.toast.ToastUtil
import gs.template.util.widget.ConfirmDialog
import gs.template.edit.videoeditor.dialog.VeLoadingDialog
import gs.template.util.widget.progress.BiugoFakeProgressDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import mt.service.ad.IADService
import mt.service.billing.IBillingProxyService
import mt.service.musicstore.IMusicStoreService
import mt.service.template.IMaterialService
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.core.sly.SlyBridge
import tv.athena.core.axis.Axis as ServiceLocator
import tv.athena.klog.api.Logger as KLog
import tv.athena.util.common.BlankUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

/**
 * Implements the list fragment's click callback so a tap on a downloaded item starts a switch.
 * prepareMaterial and applyInputBean run on YYTaskExecutor background work, so usePhotoPath,
 * uiinfoConfig and preProcessItem are read or written off the main thread as well as on it.
 */
class ThemeMaterialActivity : FragmentActivity(), ThemeMaterialListFragment.OnFilterItemClickListener {

    /**
     * Rotation for the loading icon; loaded once in showLoadingDialog and reused by every later
     * call.
     */
    private var anim: Animation? = null

    companion object {
        /**
         * Material list handed over by launch before the activity starts, because only the photo
         * path and type travel in the Intent. onCreate uses it if it is present; otherwise
         * onCreate fetches the list and stores it here.
         */
        private var preloadItem: List<MaterialItem>? = null
        fun getPreloadItem() = preloadItem
        fun setPreloadItem(items: List<MaterialItem>?) {
            preloadItem = items
        }

        @Suppress("MemberVisibilityCanPrivate")
        private var preProcessItem: PreProcessItem? = null

        fun setPreProcessItem(item: PreProcessItem?) {
            preProcessItem = item
        }

        /**
         * Stores items and processItem in the companion before the Intent is built, so they are in
         * place when onCreate reads them. The caller receives the result under request code 1, and
         * back() sets result code 2 when the user confirms leaving.
         */
        fun launch(context: Activity, photoPath: String, type: String, items: List<MaterialItem>?, processItem: PreProcessItem?) {
            setPreloadItem(items)
            setPreProcessItem(processItem)
            val intent = Intent(context, ThemeMaterialActivity::class.java)
            intent.putExtra(PARAM_PHOTO, photoPath)
            intent.putExtra(PARAM_TYPE, type)
            context.startActivityForResult(intent, 1)
        }

        private const val PARAM_PHOTO = "PARAM_PHOTO"
        private const val PARAM_TYPE = "PARAM_TYPE"
        private const val TAG = "ThemeMaterialActivity"
    }

    /**
     * Last track returned by the music store; reset to null when that screen returns without data.
     */
    private var chooseMusic: MusicStoreInfoData? = null
    /**
     * Ids of the audio tracks added to the preview by setMusicConfigAudio and setVideoAudio, kept
     * so that removeAllAudio can remove each one before new tracks are added.
     */
    private val audioIds = ArrayList<Int>()
    /**
     * Id of the main effect filter returned by addEffectFilter, and -1 until the first effect is
     * applied. switchMaterial uses -1 to skip the snapshot on the first switch, and removeOFFilter
     * uses it to skip removal.
     */
    private var currentFilterId = -1
    private lateinit var previewFragment: BaseVideoPreviewFragment
    private lateinit var filterFragment: ThemeMaterialListFragment
    /**
     * Parsed uiinfo.conf of the material being previewed; startPreviewEffect builds a new parser
     * on each call.
     */
    private var currentUIInfo: UIInfoParser? = null
    /**
     * Photo path from the Intent, never changed, so every crop starts from the original image
     * while usePhotoPath may point to a cropped copy.
     */
    private lateinit var originalPhotoPath: String
    private lateinit var usePhotoPath: String
    /**
     * Event messages keyed by the effect id as text. attachEffectCallback clears it each time a
     * filter is configured.
     */
    private val effectExtMap = HashMap<String, String>()
    /**
     * Background music file of the current material, passed to export. startPreviewEffect resets
     * it, and setBackgroundMusic sets it again only when the file exists.
     */
    private var bgVideoFilePath = ""
    /**
     * Set when cleanup has already run in onPause during finishing, so onDestroy does not run
     * runDestroyWork a second time.
     */
    private var hasDestroy = false

    private var preView: ViewGroup? = null
    /**
     * Size of the preview container, read by the runnable posted after layout in onCreate; 0 until
     * that runnable runs.
     */
    private var preViewWidth = 0
    private var preViewHeight = 0

    private var immersionBar: ImmersionBar? = null

    /**
     * Switch lifecycle: INIT until the first switch, SWITCHING from beginSwitch, SWITCHED from
     * endSwitch and SWITCH_FAILED from switchFailed. Only SWITCHING blocks the make button.
     */
    enum class ThemeActivityState {
        SWITCHING, SWITCHED, SWITCH_FAILED, INIT,
    }

    /**
     * Root of the per-material working folders. It is emptied in onCreate, and each material
     * unzips into a subfolder named after its resource file (see getMaterialFolder).
     */
    private val localMaterialEditDirectoryPath = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALALBUMEDIT).absolutePath
    private var state: ThemeActivityState = ThemeActivityState.INIT

    private lateinit var exportViewModel: ExportVideoViewModel

    private var saveProgressDialog: BiugoFakeProgressDialog? = null

    /**
     * Created on first use by preClipMusic. The same instance is reused, so each clip replaces its
     * listener and range.
     */
    private val audioTranscode by lazy { AudioTranscode() }
    /**
     * Holds the snapshot subscriptions started by switchMaterial. It is disposed in
     * runDestroyWork, so a snapshot that arrives after teardown no longer reaches the subscribe
     * callbacks.
     */
    private val switchMaterialCompositeDisposable by lazy { CompositeDisposable() }

    private var selectIndex = 0
    private var loadingIcon: View? = null
    private var loading: View? = null
    private var loadingProgress: VeLoadingDialog? = null
    private lateinit var musicImageView: ImageView
    private lateinit var clipImageView: ImageView
    /**
     * Output path for the cropper, chosen by clipImage inside the material folder. On a successful
     * crop, onActivityResult adopts it as usePhotoPath.
     */
    private var clipImageTempFilePath: String? = null
    private lateinit var materialType: String

    /**
     * Ordered transition videos that startPreviewEffect rebuilds. For a transition material,
     * addEffectFilter reads its first video and its compositor JSON, so it must be filled before
     * addEffectFilter runs.
     */
    private val uiinfoConfig = VideoTransitionBean()


    /**
     * One listener shared by every OFEventCallBackManager created in attachEffectCallback. Only
     * events of type eventTypeFive are kept, and a new message for the same effect id overwrites
     * the earlier one.
     */
    private val effectCallbackListener = object : OFEventCallBackManager.OFEventListener {
        override fun onEventReceived(effectId: Int, eventMessageType: Int, message: String) {
            if (eventMessageType == OFEventMessage.eventTypeFive) {
                effectExtMap["" + effectId.toString()] = message
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers for SlyBridge messages; the matching unSubscribe happens in runDestroyWork.
        SlyBridge.subscribe(this)

        originalPhotoPath = intent.getStringExtra(PARAM_PHOTO)
        // Both paths start out equal; usePhotoPath is later replaced by the cropped image.
        usePhotoPath = originalPhotoPath

        materialType = intent.getStringExtra(PARAM_TYPE)

        // Removes leftovers from earlier sessions before any unzip. prepareMaterial treats an
        // existing folder as already prepared and does not extract it again.
        clearMaterialEditDirectory()
        setContentView(R.layout.activity_theme_material)


        // Both fragments come from the layout by tag, so they exist once setContentView has run. A
        // VideoFilter is installed here so that setBackgroundMusic and removeBackgroundMusic can
        // later read it back and change it.
        previewFragment = supportFragmentManager.findFragmentByTag("preview_fragment") as BaseVideoPreviewFragment
        filterFragment = supportFragmentManager.findFragmentByTag("filterlist_fragment") as ThemeMaterialListFragment
        previewFragment.setVideoFilter(VideoFilter(this))

        // If the video SDK reports a load error, the screen closes before any preview, listener or
        // list is set up.
        val ycCloudSoError = (YCloudSdk.hasLoadError())
        if (ycCloudSoError) {
            finish()
            return
        }

        preView = findViewById(R.id.preview_view)
        preView!!.setWillNotDraw(false)
        // The container's size is known only after layout, so it is read in a posted runnable.
        preView!!.post {
            preViewHeight = preView!!.height
            preViewWidth = preView!!.width
        }

        findViewById<View>(R.id.back_btn).setOnClickListener { back() }


        // Export is ignored while a switch is in progress, because the preview and the unzipped
        // files may not yet match the selected item.
        findViewById<MakeButton?>(R.id.next_btn)?.listener = (object : MakeButton.IMakeClickListener {
            override fun justMake() {
                if (state == ThemeActivityState.SWITCHING) return
                performExport()
            }
        })

        // Recomputes the make button's status from the current material's subscription model
        // whenever purchase state changes. A purchase also refreshes the material list.
        ServiceLocator.getService(IBillingProxyService::class.java)?.isPurchasedLiveData?.observe(this, Observer { purchased ->
            val button = findViewById<MakeButton>(R.id.next_btn)
            button.status = (getCurrentMaterial()?.let {
                it.subscriptionModel
            }?.let {
                it.buttonStatus
            })


            if (purchased == true) filterFragment.updatedFilterList()
        })

        clipImageView = findViewById(R.id.clip_icon)
        // A crop needs a selected material; clipImage reads the current material again itself.
        clipImageView.setOnClickListener {
            getCurrentMaterial()?.let { item ->
                clipImage()
            }
        }

        musicImageView = findViewById(R.id.music_icon)
        // A material that is still downloading shows a toast instead. Otherwise the music store
        // opens with request code 10 and the material's duration in whole seconds: a 15000 ms
        // effect passes 15. The pick comes back in onActivityResult.
        musicImageView.setOnClickListener {
            getCurrentMaterial()?.let { item ->
                if (!item.isDownloaded) {
                    ToastUtil.showToast(R.string.music_album_material_downloading)
                    return@setOnClickListener
                }
                var duration = getMaterialDuration(item)
                ServiceLocator.getService(IMusicStoreService::class.java)?.toMusicStoreActivityDefault(this, 10, duration.toInt() / 1000, "music_from_template", -1)
            }
        }

        filterFragment.setOnFilterItemClickListener(this)
        setImmersiveSticky()

        setupPreview()
        // Three cases: the list handed in by launch is shown at once; without a network a toast is
        // shown and onCreate returns here; otherwise the list is fetched behind the loading view.
        when {
            preloadItem != null -> setupFilterList(preloadItem!!, usePhotoPath)
            !NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().appContext) -> {
                NorToast.text(R.string.str_network_not_capable)
                return
            }
            else -> {
                showLoadingDialog()
                // Requests page 1 with up to 999 items of this material type on the io scheduler
                // and handles the reply on the main thread. A non-zero code hides the loading view
                // and shows no list.
                TabClassificationRepository.getMaterialListV2(1, 999, materialType, "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ hsMaterialBean ->
                            dismissLoadingDialog()
                            if (hsMaterialBean.code == 0) {
                                val materialData = hsMaterialBean.data
                                // Stored in the companion, so getPreloadItem also returns the
                                // fetched list.
                                setPreloadItem(materialData?.list)
                                preloadItem?.let { setupFilterList(it, usePhotoPath) }
                            }
                        }, { _ ->
                            NorToast.text(R.string.network_error)
                            dismissLoadingDialog()
                        })
            }
        }

        // Sets the exportViewModel lateinit that performExport and exportMaterialWithWatermark
        // use.
        initViewModel()

        val property = Property()

        // Reports the screen-open event.
        HiidoSDK.instance().reportTimesEvent(0L, "21000", "0003", property)
    }

    /**
     * Given a tag, hides the loading view only if it was shown for that same tag, so a switch for
     * item A that finishes after item B started leaves B's spinner visible. With no tag, it hides
     * the view in every case and clears the stored tag.
     */
    private fun dismissLoadingDialog(tag: Any? = null) {
        if (tag != null && loading != null && loading!!.tag != tag) return

        loading?.tag = null
        loading?.visibility = View.INVISIBLE
        loadingIcon?.clearAnimation()
    }

    /**
     * Looks up the views on first use and marks the loading view with the tag, so only a matching
     * dismissLoadingDialog(tag) or an untagged dismiss hides it. A null tag keeps whatever tag was
     * set before.
     */
    private fun showLoadingDialog(tag: Any? = null) {
        if (anim == null) {
            anim = AnimationUtils.loadAnimation(this, R.anim.view_rotation_self)
            anim!!.interpolator = LinearInterpolator()
        }

        loading = loading ?: findViewById<View>(R.id.loading)
        loadingIcon = loadingIcon ?: findViewById<View>(R.id.ve_loading_img)
        if (tag != null) loading?.tag = tag
        loadingIcon?.startAnimation(anim)
        loading?.visibility = View.VISIBLE
    }

    /**
     * Receives the exported video path from videoPathLiveData. It builds the share intent from the
     * current material's reporting fields, using empty strings and a "0" pay flag when no material
     * is selected, and sets the VIP flag from the billing service.
     */
    private fun shareMaterial(videoPath: String) {
        val currentMaterial = filterFragment.getCurrentMaterial()
        var biName = ""
        var biId = ""
        var shareTitle = ""
        var needPayStr = "0"
        var blStrategy: String? = null
        var dispatchId: String? = null
        var strategy: String? = null
        if (currentMaterial != null) {
            biName = currentMaterial.biName
            biId = currentMaterial.biId
            shareTitle = currentMaterial.shareTitle
            needPayStr = if (currentMaterial.needPay()) "1" else "0"
            blStrategy = currentMaterial.blStrategy
            dispatchId = currentMaterial.dispatchId
            strategy = currentMaterial.strategy
        }
        val isVip = ServiceLocator.getService(IBillingProxyService::class.java)?.let {
            it.isPurchased
        } == true
        val shareIntentBuilder = ShareIntent.ShareIntentBuilder()
                .setShareType(1)
                .setFrom("99")
                .setUrl(videoPath)
                .setBiID(biId)
                .setBiName(biName)
                .setBlStrategy(blStrategy)
                .setDispatchID(dispatchId)
                .setStrategy(strategy)
                .setNeedPay(needPayStr)
                .setUserIsVip((if (isVip) "1" else "0"))
                .setTitle(shareTitle)
                .build()
        ServiceLocator.getService(IShareResultService::class.java)!!.startShareActivity(this, shareIntentBuilder)
    }

    /**
     * The selection in the list fragment is the single source of the current item. Switch, export,
     * crop and music code compare against it, which is how results for an item no longer selected
     * are dropped.
     */
    private fun getCurrentMaterial(): MaterialItem? {
        return filterFragment.getCurrentMaterial()
    }

    /**
     * Tries the export paths in a fixed order. Purchased users export without a watermark.
     * Otherwise come the material's intro dialog, then the quality dialog, then the ad-reward
     * prompt; each shows its dialog, returns, and exports from its callback. If none applies, the
     * material's own watermark rule is used.
     */
    private fun performExport() {
        val item = getCurrentMaterial()
        if (item == null) {
            KLog.w(TAG, "material is null")
            return
        }
        if (!item.isDownloaded) {
            NorToast.shortText(R.string.music_album_material_downloading)
            return
        }
        // Remembers the material as the last one used before any dialog or export.
        ServiceLocator.getService(IMaterialService::class.java)?.setLastMaterial(item)

        // Preview playback stops before any dialog or export starts.
        previewFragment.pause()
        previewFragment.stopRepeatRender()

        getCurrentMaterial()?.let {
            if (ServiceLocator.getService(IBillingProxyService::class.java)?.isPurchased == true) {
                exportMaterialWithWatermark(false)
                return
            }

            if (it.subscriptionModel?.showIntroInMake == true) {
                val fragment = MaterialIntroDialog.newInstanceWithOptions(it, 0, 99, materialType, true)
                fragment.show(supportFragmentManager, "pro make dialog")
                fragment.listener = (object : MaterialIntroDialog.OnDialogListener {
                    override fun tryNow() {
                        exportMaterialWithWatermark(false)
                    }
                })
                return
            }

            // In this dialog, justMake keeps the material's watermark rule and proMake exports
            // without a watermark.
            if (ImpoveQualityDialog.canShow()) {
                val dialog = ImpoveQualityDialog.newInstance(it.biIdOrMateriaId, 0f, it.blStrategy, it.dispatchId, it.strategy)
                dialog.listener = (object : ImpoveQualityDialog.IRemoveWatermarkListener {
                    override fun justMake() {
                        exportMaterialWithWatermark(getCurrentMaterial()?.needWatermark() ?: false)
                    }

                    override fun proMake() {
                        exportMaterialWithWatermark(false)
                    }
                })
                dialog.show(supportFragmentManager, "remove watermark dialog")
                return
            }
            val adService = ServiceLocator.getService(IADService::class.java)

            // Applies only when an ad service exists and the view model asks for a reward prompt.
            // Confirming shows an ad and does not export from here; declining exports with a
            // watermark and passes false to updateReward.
            if (adService != null && exportViewModel.shouldShowRewardDialog(it)) {
                ConfirmDialog.Builder()
                        .title(getString(R.string.video_ex_ad_hint_title))
                        .content(getString(R.string.video_ex_ad_hint_content))
                        .confirmText(getString(R.string.ms_yes))
                        .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                            override fun onConfirm() {
                                adService.showADIfCould(4, this@ThemeMaterialActivity)
                            }
                        })
                        .cancelText(getString(R.string.ms_no))
                        .cancelListener(object : ConfirmDialog.Builder.CancelListener {
                            override fun onCancel() {
                                exportMaterialWithWatermark(true)
                                exportViewModel.updateReward(false)
                            }
                        })
                        .build()
                        .show(this)
                return
            }

            exportMaterialWithWatermark(getCurrentMaterial()?.needWatermark() ?: false)
        }
    }

    /**
     * Builds ExportParams from the current material's unzipped folder, the preview's filter
     * wrapper and audio file, and bgVideoFilePath, with showWatermark mapped to 1 or 0. It then
     * starts the export and the progress dialog. With no material selected, or if a builder step
     * throws NullPointerException, exportParams stays null and nothing is exported.
     */
    private fun exportMaterialWithWatermark(showWatermark: Boolean) {
        var exportParams: ExportParams? = null
        try {
            getCurrentMaterial()?.let {
                exportParams = ExportParams.Builder()
                        .setVideoFilterWrapper(previewFragment.getVideoFilterWrapper())
                        .setMaterial(it)
                        .setFromType(0)
                        .setExportType(1)
                        .setMaterialPath(getMaterialFolder(it))
                        .setAudioPath(previewFragment.getAudioFilePath() ?: "")
                        .setBgVideoPath(bgVideoFilePath)
                        .setWatermark((if (showWatermark) 1 else 0))
                        .build()
            }
        } catch (e: NullPointerException) {
            KLog.e(TAG, "performExport ", e)
        }
        exportParams?.let {
            exportViewModel.export(it)
            showProgress()
        }
    }

    /**
     * Connects three LiveData to this activity's lifecycle. Progress updates the dialog, any
     * result value closes it, and a non-null exported path opens sharing.
     */
    private fun initViewModel() {
        exportViewModel = ViewModelProviders.of(this).get(ExportVideoViewModel::class.java)
        exportViewModel.progressLiveData.observe(this, Observer<Int> {
            KLog.i(TAG, "onChanged progress:$it")
            it?.let { progress -> updateProgress(progress) }
        })

        exportViewModel.exportResult.observe(this, Observer<Boolean> {
            KLog.i(TAG, "onChanged result:$it")
            dismissProgress()
        })

        exportViewModel.videoPathLiveData
                .observe(this, Observer<String> {
                    KLog.i(TAG, "onChanged result:$it")
                    it?.let { it1 -> shareMaterial(it1) }
                })
    }

    /**
     * Reuses a single dialog and resets it to 0 for each export. Its cancel button closes the
     * dialog and cancels the view model's export. The current material's biId and biName are
     * passed as remark1 and remark2.
     */
    private fun showProgress() {
        if (saveProgressDialog == null) saveProgressDialog = BiugoFakeProgressDialog(this)
        saveProgressDialog!!.setMessage(R.string.str_app_generate_ing)
        saveProgressDialog!!.setProgress(0)
        saveProgressDialog!!.setOnCancelClickListener {
            dismissProgress()
            exportViewModel.cancel()
        }

        val map = HashMap<String, String>()
        getCurrentMaterial()?.let {
            map["remark1"] = it.biId
            map["remark2"] = it.biName
        }

        saveProgressDialog?.show(map)
    }

    private fun updateProgress(progress: Int) {
        // Ignored when the dialog is not showing, for example after the user cancelled.
        saveProgressDialog?.takeIf { it.isShowing }?.setProgress(progress)
    }

    private fun dismissProgress() {
        saveProgressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Applies the immersive bar settings again whenever the window regains focus, such as
        // after a dialog closes.
        if (hasFocus) setImmersiveSticky()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * While finishing, cleanup runs here instead of waiting for onDestroy; hasDestroy then keeps
     * it from running twice.
     */
    override fun onPause() {
        super.onPause()

        if (isFinishing) {
            hasDestroy = true
            runDestroyWork()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!hasDestroy) runDestroyWork()
    }

    /**
     * Hides the loading view, leaves SlyBridge, disposes pending snapshot subscriptions and
     * releases the immersion bar.
     */
    private fun runDestroyWork() {
        dismissLoadingDialog()
        SlyBridge.unSubscribe(this)
        switchMaterialCompositeDisposable.dispose()
        immersionBar?.destroy()
    }

    /**
     * Items that are not downloaded are only logged and do not start a switch.
     */
    override fun onFilterItemClick(filterItem: MaterialItem, position: Int) {

        val isDownloaded = filterItem.isDownloaded
        if (isDownloaded) {
            switchMaterial(filterItem)
            selectIndex = position
        } else
            KLog.i(TAG, "onFilterItemClick")
    }

    /**
     * Opens a cropper for the current material's first "image" input, writing to
     * temp_img_abc_ttt_1_1 plus the input's extension inside the material folder. If the input has
     * a non-empty mask that exists and is readable, the mask cropper gets the original photo, the
     * mask and width×height as the aspect. Without a mask, the plain cropper outputs exactly
     * width×height, with format 2 for .jpg and 1 for anything else. Both use request code 12 and
     * the input's venusSegmentType. A mask that is missing or unreadable opens no cropper.
     */
    fun clipImage() {

        getCurrentMaterial()?.let { item ->
            val folder = getMaterialFolder(item)
            getImageBean()?.also {
                clipImageTempFilePath = VideoEditOptions.getResAbsolutePath(folder, "/temp_img_abc_ttt_1_1" + it.pathExtension())!!
                if (it.mask != null && it.mask.isNotEmpty()) {
                    var pathString = VideoEditOptions.getResAbsolutePath(folder, it.mask)!!
                    val file = File(pathString)
                    if (file.exists() && file.canRead()) {
                        val aspectSize = Rect(0, 0, it.width, it.height)

                        val maskImageFile = File(VideoEditOptions.getResAbsolutePath(folder, it.mask)!!)
                        val oriImageFile = File(originalPhotoPath)
                        VEMaskImageCropperActivity.start(this, Uri.fromFile(oriImageFile), Uri.fromFile(maskImageFile),
                                aspectSize, clipImageTempFilePath, 12, getImageBean()?.venusSegmentType
                                ?: "")
                    }
                } else {
                    val option = VEImageCropperActivity.CropOption()
                    option.aspectX = it.width
                    option.aspectY = it.height
                    option.outputX = it.width
                    option.outputY = it.height
                    option.outputFormat = if (it.pathExtension() == ".jpg") 2 else 1
                    val oriImageFile = File(originalPhotoPath)
                    VEImageCropperActivity.start(this, Uri.fromFile(oriImageFile), Uri.fromFile(File(clipImageTempFilePath)), option, 12, getImageBean()?.venusSegmentType
                            ?: "")
                }
            }
        }
    }

    private fun getImageBean(): InputBean? {
        // Matches type "image" exactly, so multi_image inputs are never returned here. Cropping
        // and crop results therefore work only on single-image slots.
        return getCurrentMaterial()?.inputList?.firstOrNull { it.type.equals("image") }
    }

    /**
     * Request 10 comes back from the music store: with no data the choice is cleared. An existing
     * clip file is used as it is; otherwise the full track is cut from music_start_time. Request
     * 12 with RESULT_OK comes back from a cropper, and the cropped file becomes usePhotoPath for
     * the current material.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            if (data == null) {
                chooseMusic = null
                return
            }
            // The preview stops before the music file it plays is overwritten.
            previewFragment.stopPreview()
            data.getParcelableExtra<MusicStoreInfoData>("music_info")
                    ?.also {
                        chooseMusic = it
                        val clipBeginTime = data.getIntExtra("music_start_time", 0)
                        musicImageView.isSelected = true
                        if (!StringUtil.isEmpty(chooseMusic!!.musiClipPath)) {
                            if (File(chooseMusic!!.musiClipPath).exists()) {
                                replaceMusic(chooseMusic!!.musiClipPath)
                                return
                            }
                        }
                        preClipMusic(chooseMusic!!.musicPath, clipBeginTime)
                    }
        }else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // If no crop output path was recorded, the result is ignored.
            usePhotoPath = clipImageTempFilePath?:return
            getCurrentMaterial()?.also { item ->
                beginSwitch(item)
                previewFragment.stopPreview()
                // applyInputBean writes the crop first, because prepareMaterial finds the material
                // folder already present and would not copy the image again.
                YYTaskExecutor.execute(Runnable { applyInputBean(getMaterialFolder(item), usePhotoPath, getImageBean()!!); switchMaterialInternal(item) })
            }
        }
    }


    /**
     * Makes sure temp_clip_music.wav exists in the material folder and returns its path. It is
     * called once to set the transcode output and again to read that output after completion.
     */
    private fun createTempClipMusicPathFor(item: MaterialItem): String {
        val musicPath = getMaterialFolder(item) + File.separator + "temp_clip_music.wav"
        val file = File(musicPath)
        if (!file.exists()) file.createNewFile()
        return file.absolutePath
    }

    /**
     * Overwrites the material's music input with musicPath and applies the preview again for the
     * item. The first replacement saves the shipped file as <path>_BACKUP, and later replacements
     * keep that first backup. With no music input, nothing changes.
     */
    private fun replaceMusic(musicPath: String) {
        getCurrentMaterial()?.let { item ->
            val musicInputBean = getMusicInputBean() ?: return
            // The input's path is relative and appended straight to the folder path.
            val destMusicPath = getMaterialFolder(item) + musicInputBean.path
            val backUpPath = "${destMusicPath}_BACKUP"
            if (!FileUtil.checkIfFileExists(backUpPath)) {
                FileUtil.copyFile(destMusicPath, backUpPath)
            }
            FileUtil.copyFile(musicPath, destMusicPath)
            startPreviewEffect(item)
        }

    }

    private fun getMusicInputBean(): InputBean? {
        return getCurrentMaterial()?.inputList?.firstOrNull { it.type.equals("music") }
    }

    private fun updateMusicButton(item: MaterialItem) {
        // The music button shows only when the item has at least one input of type "music".
        musicImageView.visibility = View.INVISIBLE
        for (bean: InputBean in item.inputList) {
            if (bean.type.equals("music")) {
                musicImageView.visibility = View.VISIBLE
                break
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun preClipMusic(musicPath: String, beginTime: Int) {
        KLog.i(TAG, "preClipMusic====$musicPath $beginTime")
        if(beginTime > 0){
            Observable.create<Any> {
                // The listener turns transcode completion or failure into the Observable's
                // completion or error, which the subscriber handles on the main thread.
                audioTranscode.setMediaListener(object : MediaTranscodeListener() {
                    override fun onUpdateProgress(current: Long, max: Long) {
                    }

                    override fun onTranscodeCompleted() {
                        it.onComplete()
                    }

                    override fun onTranscodeFailed(errorCode: Int, errorMsg: String) {
                        it.onError(Throwable(errorMsg))
                    }

                })
                getCurrentMaterial()?.also {
                    audioTranscode.setTranscodeRange(beginTime.toDouble() / 1000, getMaterialDuration(it) / 1000.0)
                    audioTranscode.setPath(musicPath, createTempClipMusicPathFor(it))
                    audioTranscode.transcode()
                }

            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({

                    }, { err ->
                        KLog.i(TAG, "onClipMusicError" + err.message)
                        replaceMusic(musicPath)
                    }, {
                        KLog.i(TAG, "onClipMusicSuccess")
                        getCurrentMaterial()?.also {
                            replaceMusic(createTempClipMusicPathFor(it))
                        }

                    })
        }else replaceMusic(musicPath)

    }

    /**
     * Confirmation shared by the back button and system back. Confirming finishes with result code
     * 2, and touching outside does not dismiss the dialog.
     */
    private fun back() {
        ConfirmDialog.Builder()
                .title(getString(R.string.music_album_activity_back_title))
                .cancelText(getString(R.string.edit_video_back_confirm_stay))
                .confirmText(getString(R.string.edit_video_back_confirm_back))
                .canceledOnTouchOutside(false)
                .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                    override fun onConfirm() {
                        setResult(2)
                        finish()
                    }
                })
                .showFullScreen(true)
                .build()
                .show(this)
    }

    /**
     * Prepares the SDK and starts the preview with repeat rendering. When playback ends, the
     * preview restarts only while this activity is on top, so a covered screen stays stopped.
     */
    private fun setupPreview() {
        YCloudSdk.prepare()
        previewFragment.setRepeatRender(true)
        previewFragment.setPreviewListener(object : MediaCallback {
            override fun onPlayPause() {
            }

            override fun onPlayStop() {
            }

            override fun onPlayStart() {
            }

            override fun onPlayResume() {
            }

            override fun onPlayEnd() {
                if (ActivityContextUtil.isTopActivity(localClassName, this@ThemeMaterialActivity)) {
                    previewFragment.startPreview()
                }
            }

            override fun onProgress(current: Long, total: Long) {
            }

        })

        previewFragment.startPreview()
    }

    /**
     * Runs on a background thread. An existing folder counts as already prepared and is only
     * checked for uiinfo.conf. Otherwise the resource zip is extracted and the photo is written
     * into the image slots. A missing uiinfo.conf returns false after posting a dismiss tagged
     * with the item.
     */
    private fun prepareMaterial(item: MaterialItem): Boolean {
        if (StringUtil.isEmpty(usePhotoPath))
            usePhotoPath = originalPhotoPath
        val path = getMaterialFolder(item)
        val targetDirectory = File(path)
        val uiinfoConfigPath = "$path${File.separator}uiinfo.conf"
        if (targetDirectory.exists()) {
            if (!isUiInfoFileExists(path)) {
                YYTaskExecutor.postToMainThread { dismissLoadingDialog(item) }
                return false
            }
            return true
        }
        FileUtil.unZip(item.resourcePath(), path)
        if (!isUiInfoFileExists(path)) {
            YYTaskExecutor.postToMainThread { dismissLoadingDialog(item) }
            return false
        }
        // uiinfoConfig is shared with startPreviewEffect, which rebuilds it after this method
        // returns.
        uiinfoConfig.clear()

        val destFolderPath = getMaterialFolder(item)
        val imagePaths = ArrayList<String>()
        // There is only one source photo, so index stops the loop after the first image slot is
        // filled. Inputs of other types before that slot are skipped, and for a multi_image input
        // only its first path is filled.
        imagePaths.add(usePhotoPath)

        val uiInfo = UIInfoParser(uiinfoConfigPath)
        val fromImagePaths = arrayListOf<String>()
        val toImagePaths = arrayListOf<String>()

        val inputBeans = item.inputList
        var index = 0
        for (inputBean in inputBeans) {
            if (index >= imagePaths.size) break

            if (inputBean.type == "image") {
                val sourcePath = imagePaths[index]
                applyInputBean(destFolderPath, sourcePath, inputBean)
                index++
            } else if (inputBean.type == "multi_image") {
                for (multi in inputBean.multiPath) {
                    if (index >= imagePaths.size) break
                    val sourcePath = imagePaths[index]
                    var destPath = "$destFolderPath/${multi.path}"
                    val sourceFile = File(sourcePath)
                    val destFile = File(destPath)
                    // When the photo's extension differs from the slot's, the photo is copied
                    // under the slot name with the photo's extension, and the pair is recorded so
                    // the effect config can be rewritten. Example: slot img/a.png with photo x.jpg
                    // produces img/a.jpg.
                    if (sourceFile.extension != destFile.extension) {
                        destPath = destPath.replace(destFile.extension, sourceFile.extension)
                        FileUtil.copyFile(sourcePath, destPath)
                        fromImagePaths.add(multi.path)
                        toImagePaths.add(multi.path.replace(destFile.extension, sourceFile.extension))
                    }
                    applyInputBean(destFolderPath, sourcePath, inputBean)
                    index++
                }
            }
        }

        // The effect config is rewritten only when at least one slot was renamed.
        if (fromImagePaths.size > 0 && fromImagePaths.size == toImagePaths.size) {
            val configFilePath = destFolderPath + File.separator + getEffectFileName(item, uiInfo)
            replaceImageName(configFilePath, fromImagePaths, toImagePaths)
        }
        return true
    }

    /**
     * If a pre-processed set exists for the current material (same biId), all of its images are
     * copied in, the set is cleared, and the photo is skipped. Otherwise the photo is scaled to
     * the input's width×height with FILL_CENTER when its size differs; when it already matches, it
     * is re-encoded with its long side capped at 1500 px. Venus segment masks are then built from
     * the written image.
     */
    private fun applyInputBean(destFolderPath: String, sourcePath: String, inputBean: InputBean) {
        preProcessItem?.also {
            val currentMaterial = getCurrentMaterial()
            if (currentMaterial != null && it.notEmpty() && it.item!!.biId == currentMaterial.biId) {


                it.processedImages!!.forEach { image ->
                    val targetPath = "$destFolderPath/${image.relativePath}"
                    FileUtil.copyFile(image.targetPath, targetPath)
                }
                setPreProcessItem(null)
                return
            }
        }

        val targetPath = "$destFolderPath/${inputBean.path}"
        if (needScaleImage(sourcePath, inputBean)) {
            val fillMode = ImageAutoScaleUtil.FILL_MODE.FILL_CENTER
            val (inputWidth, inputHeight) = getInputSize(inputBean)

            ImageAutoScaleUtil.scaleImage(Uri.fromFile(File(sourcePath)), targetPath,
                    inputWidth, inputHeight, fillMode)
        } else {
            val bitmap = loadBitmapFromPath(sourcePath, 1500)
            if (bitmap != null)
                saveBitmap(bitmap, targetPath)

        }

        if (hasMultiVenusSegment(inputBean)) {
            applyVenusSegments(destFolderPath, inputBean)
        }
    }

    /**
     * Decodes through Glide as RGB_565 with no memory or disk caching; get() blocks until the
     * bitmap is ready. When maxSize is above 0, the bounds are read first and the long side is
     * capped at maxSize, keeping the ratio: 3000×2000 with 1500 gives scale 1.5, so 1500×1000, and
     * 2000×3000 gives 1000×1500. Images within the cap, or whose bounds can't be read, load at
     * Glide's default size. Any load failure returns null.
     */
    private fun loadBitmapFromPath(sourcePath: String, maxSize: Int): Bitmap? {
        val builder = Glide.with(BasicConfig.getInstance().appContext)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(sourcePath)


        var height = 0;
        var width = 0;
        if (maxSize > 0) {
            val options = BitmapFactory.Options()
            FileInputStream(sourcePath).use {
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, null, options)
            }

            if (options.outHeight != 0 && options.outWidth != 0) {
                val scale = options.outWidth.toFloat() / options.outHeight
                if (scale >= 1 && options.outWidth > maxSize) {
                    width = maxSize
                    height = (maxSize / scale).toInt()
                } else if (scale <= 1 && options.outHeight > maxSize) {
                    width = (maxSize * scale).toInt()
                    height = maxSize
                }
            }
        }

        val bitmap: Bitmap? = try {
            if (width != 0 && height != 0) {
                builder.submit(width, height).get()
            } else builder.submit().get()
        } catch (e: Exception) {
            null
        }

        return bitmap
    }


    private fun hasMultiVenusSegment(inputBean: InputBean): Boolean {
        // True when the input lists at least one venus segment output.
        return inputBean.multiVenusSegment.size > 0;
    }

    /**
     * For each segment, builds a mask from the input image already written to the folder and saves
     * it to the segment's path, so it must run after that image exists. A failed mask becomes a
     * plain white 100×100 bitmap. Otherwise an optional sky animation is applied using the input's
     * height.
     */
    private fun applyVenusSegments(destFolderPath: String, inputBean: InputBean) {
        for (venus in inputBean.multiVenusSegment) {
            val segmentPath = VideoEditOptions.getResAbsolutePath(destFolderPath, inputBean.path)
            val outputPath = VideoEditOptions.getResAbsolutePath(destFolderPath, venus.venusSegment)!!
            var bitmap = GLMaskImageBuilder.create(BasicConfig.getInstance().appContext, venus.venusConfig())
                    .buildMask(segmentPath)
            if (bitmap == null) {
                bitmap = BitmapUtils.createBitmap(Color.WHITE, 100, 100)
            } else if (!venus.skyOfanim.isNullOrEmpty()) {

                val hollowText = VideoEditOptions.getResAbsolutePath(destFolderPath, venus.skyOfanim)
                GLMaskImageBuilder.applySkyAnimation(inputBean.height, bitmap, hollowText)

            }

            saveBitmap(bitmap!!, outputPath)
        }
    }

    /**
     * Replaces any existing file and creates parent folders as needed. The format follows the
     * extension: PNG for .png in any letter case and JPEG for everything else, both at quality 98.
     */
    private fun saveBitmap(bitmap: Bitmap, outputPath: String) {
        FileUtil.deleteFile(outputPath)
        FileUtil.createParentDirectoryIfNeeded(outputPath)
        if (outputPath.toLowerCase().endsWith(".png"))
            BitmapUtils.saveBitmap(bitmap, outputPath, 98, Bitmap.CompressFormat.PNG)
        else
            BitmapUtils.saveBitmap(bitmap, outputPath, 98, Bitmap.CompressFormat.JPEG)
    }


    /**
     * Reads only the image bounds and reports whether they differ from the input's declared size.
     * An input without a positive width and height has size 0×0, so any readable image counts as
     * needing scaling.
     */
    fun needScaleImage(sourcePath: String, inputBean: InputBean): Boolean {
        val options = BitmapFactory.Options()
        var scaleRequired = false

        FileInputStream(sourcePath).use {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeStream(it, null, options)
        }

        val (inputSizeW, inputSizeH) = getInputSize(inputBean)
        if (inputSizeW.toInt() != options.outWidth || inputSizeH.toInt() != options.outHeight) {
            scaleRequired = true
        }
        return scaleRequired
    }

    /**
     * Returns the declared size as floats, or 0×0 unless both width and height are positive.
     */
    fun getInputSize(inputBean: InputBean): Pair<Float, Float> {
        var inputWidth = 0
        var inputHeight = 0
        if (inputBean.width > 0 && inputBean.height > 0) {
            inputWidth = inputBean.width
            inputHeight = inputBean.height
        }
        return Pair(inputWidth.toFloat(), inputHeight.toFloat())
    }


    /**
     * A uiinfo.conf in the material folder marks it as usable; prepareMaterial fails without it.
     */
    private fun isUiInfoFileExists(path: String) = FileUtil.checkIfFileExists(path + File.separator + "uiinfo.conf")

    /**
     * Clears every item's selected flag, shows the downloading placeholder when the list is empty,
     * then hands the list to the fragment and selects the first entry. The cast requires the list
     * to be an ArrayList at runtime.
     */
    private fun setupFilterList(filterItems: List<MaterialItem>, selectedPath: String) {
        val it = filterItems.iterator()
        while (it.hasNext()) {
            val item = it.next()
            item.selected = false
        }

        if (filterItems.getOrNull(0) == null)
            findViewById<FrameLayout?>(R.id.template_downloading)?.visibility = View.VISIBLE

        filterFragment.setFilterList(filterItems as ArrayList<MaterialItem>, selectedPath)
        filterFragment.selectFilter(0)
    }

    /**
     * Hides the placeholder, sets SWITCHING and shows the spinner tagged with the item, so only
     * this item's tagged dismiss or an untagged one hides it.
     */
    private fun beginSwitch(item: MaterialItem) {
        findViewById<FrameLayout?>(R.id.template_downloading)?.visibility = View.INVISIBLE
        state = ThemeActivityState.SWITCHING
        showLoadingDialog(item)
    }

    /**
     * Clears the item-tagged spinner and sets SWITCHED; called on the main thread after
     * startPreviewEffect.
     */
    private fun endSwitch(item: MaterialItem) {
        dismissLoadingDialog(item)
        state = ThemeActivityState.SWITCHED
    }

    /**
     * On the first switch, when no effect has been added yet, preparation starts at once on a
     * background thread. On later switches a snapshot of the current frame is requested first,
     * with a 1500 ms limit. A snapshot is shown as the cover while preparation runs; a null
     * snapshot or a timeout starts preparation without a cover.
     */
    private fun switchMaterial(material: MaterialItem) {


        KLog.d(TAG, "switchMaterial")


        beginSwitch(material)

        previewFragment.stopPreview()


        if (currentFilterId == -1) {
            YYTaskExecutor.execute { switchMaterialInternal(material) }
            return
        }
        // Show a snapshot of the current frame while the new material is prepared
        switchMaterialCompositeDisposable.add(
                Observable.create<Bitmap> { emitter ->
                    previewFragment.takeSnapShot(object : SnapShot {
                        override fun onSnapShot(bitmap: Bitmap?) {
                            // A null bitmap turns into an error unless the stream is already
                            // disposed, so the subscriber still starts preparation through its
                            // error branch.
                            if (bitmap != null) emitter.onNext(bitmap)
                            else if (!emitter.isDisposed) emitter.onError(NullPointerException("empty snapshot"))
                            emitter.onComplete()
                        }
                    })
                }
                        .timeout(1500, TimeUnit.MILLISECONDS)
                        .subscribe({ bitmap ->
                            YYTaskExecutor.postToMainThread {
                                previewFragment.setCoverBitmap(bitmap)
                                previewFragment.showCover()
                            }
                            YYTaskExecutor.execute { switchMaterialInternal(material) }
                        }, {
                            YYTaskExecutor.execute { switchMaterialInternal(material) }
                        }))
    }

    /**
     * Runs on a background thread. It reports the switch event with the material's id, pay flag,
     * strategies and the user's purchase state, then prepares the files. On success, the preview
     * effect, spinner and make button are updated on the main thread; on failure, switchFailed
     * tears down audio and the effect.
     */
    private fun switchMaterialInternal(material: MaterialItem): Boolean {
        val property = Property()
        property.putString("key1", material.biId)
        property.putString("key2", if (material.needPay()) "1" else "0")
        property.putString("key3", "theme")
        material.blStrategy?.let { property.putString("key4", it) }
        material.dispatchId?.let { property.putString("key6", it) }
        material.strategy?.let { property.putString("key7", it) }

        ServiceLocator.getService(IBillingProxyService::class.java)?.let {
            property.putString("key5", if (it.isPurchased) "1" else "0")
        }

        HiidoSDK.instance().reportTimesEvent(0L, "20000", "0002", property)

        if (prepareMaterial(material)) {

            YYTaskExecutor.postToMainThread {
                startPreviewEffect(material)
                endSwitch(material)
                // The button reflects this material's subscription model once the material is
                // ready.
                findViewById<MakeButton?>(R.id.next_btn)?.status = material.subscriptionModel.buttonStatus
            }
        } else {
            switchFailed()
            return false
        }

        return true
    }

    /**
     * Returns early without a filter wrapper or when the item is no longer selected, which drops
     * the results of stale switches. Otherwise parses uiinfo.conf, rebuilds the transition list,
     * chooses the preview source and duration, applies effect filters, and then sets background
     * music, the music button and audio tracks again.
     */
    private fun startPreviewEffect(item: MaterialItem) {
        previewFragment.getVideoFilterWrapper() ?: return
        if (item != getCurrentMaterial()) return
        val folder = getMaterialFolder(item)
        currentUIInfo = UIInfoParser(folder + File.separator + "uiinfo.conf")
        // The videos of a transition effect, each with the transition into the next.
        uiinfoConfig.clear()
        currentUIInfo!!.videoList.value?.forEachIndexed { i, video ->
            uiinfoConfig.videos.add(VideoTransitionBean.VideoItem().apply {
                filePath = File.separator + video.path
                // The i-th video takes the i-th transition; a video with no transition at that
                // index gets null.
                transition = currentUIInfo!!.transitionList.value?.getOrNull(i)?.name
            })
        }
        //设置特效滤镜

        val effectName = getEffectFileName(item, currentUIInfo!!)

        // The default source is the material's own video; transition materials replace it with
        // their first transition video.
        var previewVideoPath = "$folder${item.videoInput.mVideoPath}"
        // Transition materials play with a 999999 duration; other materials use the duration from
        // the effect file, which is 0 when that file has none.
        if (currentUIInfo!!.videoType.value == UIInfoParser.VideoType.TRANSITION_VIDEO) {
            if (uiinfoConfig.videos.isNotEmpty()) {
                previewFragment.setVideoPath("$folder${uiinfoConfig.videos[0].filePath}")
                previewFragment.setPlayDuration(999999L)
                previewVideoPath = "$folder${uiinfoConfig.videos[0].filePath}"
            } else {
                KLog.e(TAG, "startPreviewEffect", NullPointerException("video null 自行检查"))
            }
        } else {
            previewFragment.setVideoPath(previewVideoPath)
            previewFragment.setPlayDuration(getDurationFromEffectFile(folder + File.separator + effectName))
        }

        applyEffectFilters(folder, effectName, previewVideoPath, currentUIInfo!!)
        previewFragment.setPlayMode(1)
        // Cleared before setBackgroundMusic, which sets it again only when the music file exists.
        bgVideoFilePath = ""
        updateMusicButton(item)
        setBackgroundMusic(item)
        setAllAudio(item, currentUIInfo!!)
    }

    /**
     * Called from the background thread. It sets SWITCH_FAILED and removes music, tracks and the
     * main effect filter, then on the main thread stops the preview and hides the spinner with no
     * tag, whichever switch showed it.
     */
    private fun switchFailed() {
        state = ThemeActivityState.SWITCH_FAILED
        removeBackgroundMusic()
        removeAllAudio()

        removeOFFilter()
        YYTaskExecutor.postToMainThread {
            previewFragment.stopPreview()
            dismissLoadingDialog()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Uses the single effect file name if it is set, otherwise the first entry of the multi-effect
     * list.
     */
    private fun getEffectFileName(item: MaterialItem, paserInfo: UIInfoParser) =
            item.videoInput.mVideoEffect
                    ?: item.videoInput.mMultiVideoEffect[0]

    /**
     * Removes only the main effect filter tracked by currentFilterId; before the first effect is
     * added, it does nothing.
     */
    private fun removeOFFilter() {
        val effect = previewFragment.getVideoFilterWrapper()
        val effectId = currentFilterId
        if (effectId >= 0 && effect != null) {
            effect.removeFilter(effectId)
        }
    }

    /**
     * Clears all filters, adds the main effect with the uiinfo settings and stores its id. When
     * the material lists more than one multi-effect, the second one is also added, without uiinfo
     * or a preview path; its id is not tracked.
     */
    private fun applyEffectFilters(folder: String, effect: String, previewVideoPath: String, currentUIInfo: UIInfoParser) {
        KLog.d(TAG, "background video path is $previewVideoPath")

        previewFragment.getVideoFilterWrapper().removeAllFilter()
        currentFilterId = addEffectFilter(folder, effect, previewVideoPath, currentUIInfo)
        getCurrentMaterial()?.also { item ->
            if (item.videoInput.mMultiVideoEffect != null && item.videoInput.mMultiVideoEffect.size > 1) {
                val effect_ = item.videoInput.mMultiVideoEffect[1]
                addEffectFilter(folder, effect_, "", null)
            }
        }


    }

    /**
     * Builds the configuration map for one effect file and adds it to the preview's filter
     * wrapper. The first addFilter argument is chosen by the uiinfo video type (transition,
     * merged, video list or any other); without uiinfo a fixed default is used. Random parameters,
     * face detection config and the orange filter init go into the map, and an event callback is
     * attached before updateFilterConf. Returns the new filter id.
     */
    private fun addEffectFilter(folder: String, effect: String, previewVideoPath: String, currentUIInfo: UIInfoParser?): Int {
        KLog.d(TAG, "background video path is $previewVideoPath")
        val filter = previewFragment.getVideoFilterWrapper()
        val param = HashMap<Int, Any>()
        param[1] = "$folder${File.separator}$effect"

        val randomParam = HashMap<String, Int>()

        val currentMaterial = getCurrentMaterial()
        val gpuFilterParam = HashMap<String, Any>()
        val duration = when {
            currentUIInfo != null -> {
                val randomFilterParam = currentUIInfo.randomFilterParams.value as ArrayList<String>
                if (randomFilterParam.size > 0) {
                    KLog.i(TAG, " load randomFilterParam:${randomFilterParam}")
                    // One random value in 0..99 is shared by every listed parameter, so they all
                    // get the same value each time an effect is applied.
                    val random = (Math.random() * 100).toInt()
                    randomFilterParam.forEach {
                        randomParam[it] = random
                    }
                }


                val faceKeyPointConfigPath = currentUIInfo.faceDetectFile
                if (faceKeyPointConfigPath.isNotEmpty()) {
                    val initFaceConfig = FaceDetectUtils.loadDetectionConfig("$folder${File.separator}${currentUIInfo.faceDetectFile}")
                    if (initFaceConfig != null)
                        // Face detection settings are added only when uiinfo names a face file and
                        // that file loads.
                        gpuFilterParam[FilterJSonKey.KEY_DATA_DETECTION] = initFaceConfig
                }

                when {
                    currentUIInfo.videoType.value == UIInfoParser.VideoType.TRANSITION_VIDEO && currentUIInfo.transitionList.value != null -> {
                        // Relies on startPreviewEffect having filled uiinfoConfig; its first video
                        // is also the preview source.
                        param[128] = "$folder${uiinfoConfig.videos[0].filePath}"
                        val compositorJson = uiinfoConfig.getCompositorJson(folder)
                        param[32] = compositorJson

                        // The content of each transition file goes into a gl_functions array,
                        // serialized as one JSON string.
                        val array = JSONArray()
                        (currentUIInfo.transitionList.value as ArrayList<UIInfoParser.TransitionItem>).forEach {
                            array.put(FileUtil.readFile("$folder${File.separator}${it.name}"))
                        }

                        val glJson = JSONObject()
                        glJson.put("gl_functions", array)
                        param[512] = glJson.toString()

                        23

                    }
                    currentUIInfo.videoType.value == UIInfoParser.VideoType.MERGED_VIDEO -> {


                        val merged = currentUIInfo.videoList.value as ArrayList<UIInfoParser.VideoItem>?
                        if (merged != null) {
                            var gson = Gson()
                            val influenceFilteredList = merged.filter { it.path != previewVideoPath }

                            val videoJson = gson.toJson(influenceFilteredList)
                            param[64] = videoJson

                            KLog.i(TAG, "merged.videoJson = ${videoJson}")
                            ensureVideoListJson(videoJson, param)
                        }

                        21
                    }
                    currentUIInfo.videoType.value == UIInfoParser.VideoType.VIDEO_LIST && currentUIInfo.videoList.value != null -> {
                        val gson = Gson()
                        val merged = currentUIInfo.videoList.value as ArrayList<UIInfoParser.VideoItem>?
                        val influenceFilteredList = merged?.filter { it.path != previewVideoPath }

                        val videoJson = gson.toJson(influenceFilteredList)
                        param[64] = videoJson

                        KLog.i(TAG, "vedeoList.videoJson = ${videoJson}")

                        // A null list serializes as "null"; ensureVideoListJson then replaces the
                        // entry with an empty array.
                        ensureVideoListJson(videoJson, param)


                        20
                    }
                    else -> {
                        val videoDuration = getDurationFromEffectFile("$folder${File.separator}$effect")
                        // An effect file with no duration (0) plays over a 999999 range instead.
                        val playDuration: Long = if (videoDuration == 0L) 999999L else videoDuration
                        param[64] = longArrayOf(0, playDuration)
                        14
                    }
                }
            }
            else -> {

                14
            }
        }

        // Collects each input's path for the orange filter init. A multi input adds its own path
        // once per multiPath entry, so three entries add it three times.
        val list = ArrayList<String>()
        currentMaterial!!.inputList.forEach { inputBean ->
            inputBean.type?.let {
                when {
                    it == "multi_image" || it == "multi_video" ->
                        inputBean.multiPath.forEach {
                            list.add(inputBean.path)
                        }
                    else -> list.add(inputBean.path)

                }
            } ?: list.add(inputBean.path)
        }

        gpuFilterParam[FilterJSonKey.KEY_FILTER_MESSAGE_PTSMS] = 0L
        // The orange filter init is built only when uiinfo is supplied, so the secondary effect
        // from applyEffectFilters gets none.
        if (currentUIInfo != null) {
            val initHollowManParam = OrangeFilterUtil.getInit("$folder", list, currentUIInfo.faceDetectFiles.value)
            gpuFilterParam[FilterJSonKey.KEY_FILTER_MESSAGE] = initHollowManParam
        }

        param[2] = randomParam
        param[8] = gpuFilterParam

        // The returned id is used both to bind the event callback and to push the configuration.
        val currentFilterId_ = filter.addFilter(duration, "-1")
        attachEffectCallback(currentFilterId_, param)
        filter.updateFilterConf(currentFilterId_, param)

        return currentFilterId_
    }

    /**
     * Parses the serialized list back. If it reads as null, as with the string "null", the entry
     * under key 64 becomes "[]".
     */
    private fun ensureVideoListJson(videoJson: String, param: HashMap<Int, Any>) {
        var gson = Gson()
        val influenceFilteredList = gson.fromJson<List<Any>?>(videoJson, object : TypeToken<List<Any>?>() {}.type)
        if (influenceFilteredList == null) {
            getCurrentMaterial()
            param[64] = "[]"
        }
    }

    /**
     * Creates a per-filter event manager bound to the filter id and the shared listener, stores it
     * in the configuration map, and clears earlier effect messages.
     */
    private fun attachEffectCallback(currentFilterId: Int, param: HashMap<Int, Any>) {
        val uiEventListener = OFEventCallBackManager()
        uiEventListener.setEffectID(currentFilterId)
        uiEventListener.setListener(effectCallbackListener)
        param[16] = uiEventListener
        effectExtMap.clear()
    }

    /**
     * Duration in milliseconds, since its callers divide by 1000, read from the effect file in the
     * unzipped folder. It is 0 until the material has been extracted, or when the file has no
     * duration.
     */
    private fun getMaterialDuration(item: MaterialItem): Long {
        val folder = getMaterialFolder(item)
        val uiinfoFile = folder + File.separator + "uiinfo.conf"
        val conf = UIInfoParser(uiinfoFile)
        val effectFileName = getEffectFileName(item, conf)
        return getDurationFromEffectFile(folder + File.separator + effectFileName)
    }

    /**
     * Reads the whole file as JSON and returns its "duration" field. A missing or unreadable file,
     * invalid JSON or an absent field all give 0.
     */
    private fun getDurationFromEffectFile(config: String): Long {
        var json: JSONObject? = null
        try {

            BufferedReader(InputStreamReader(FileInputStream(config))).use {
                val sb = StringBuilder()
                var line: String? = it.readLine()
                while (line != null) {
                    sb.append(line)
                    line = it.readLine()
                }
                json = JSONObject(sb.toString())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (json == null) 0 else json!!.optLong("duration")
    }

    /**
     * Rewrites the config in place. Each quoted from-name is replaced by the to-name at the same
     * index, with a leading slash removed from both. Example: "/img/a.png" → "/img/a.jpg" turns
     * "img/a.png" in quotes into "img/a.jpg". Lines are joined without newlines before the file is
     * written.
     */
    private fun replaceImageName(configFile: String, from: List<String>, to: List<String>) {
        BufferedReader(InputStreamReader(FileInputStream(configFile))).use { reader ->
            val sb = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                sb.append(line)
                line = reader.readLine()
            }
            var contents = sb.toString()
            var index = 0
            from.forEach { fromImage ->
                var destImage = to.get(index)
                var fromImage = fromImage
                if (fromImage.startsWith("/")) {
                    fromImage = fromImage.removePrefix("/")
                }

                if (destImage.startsWith("/")) {
                    destImage = destImage.removePrefix("/")
                }

                contents = contents.replace("\"$fromImage\"", "\"$destImage\"")
                index++
            }

            FileWriter(File(configFile), false).use { writer -> writer.write(contents) }
        }
    }

    /**
     * When the material names a non-blank background music file that exists in its folder, the
     * path is recorded for export and set on the preview filter with volumes from getMusicVolume:
     * the second value for video, the first for music. In every other case, background music is
     * cleared.
     */
    private fun setBackgroundMusic(item: MaterialItem) {
        if (item.videoInput.mVideoMusic?.mBgMusic?.path != null && item.videoInput.mVideoMusic?.mBgMusic?.path!!.trim() != "") {
            val audioFileName = "${getMaterialFolder(item)}${item.videoInput.mVideoMusic?.mBgMusic?.path}"
            if (FileUtil.checkIfFileExists(audioFileName)) {
                bgVideoFilePath = audioFileName
                val effect = previewFragment.getVideoFilter()
                val volume = getCurrentMaterial()?.let { getMusicVolume(it) }
                        ?: android.util.Pair(1f, 1f)
                val videoVolume = volume.second
                val musicVolume = volume.first

                effect.setBackgroundMusic(audioFileName, videoVolume, musicVolume, 0)
                previewFragment.setVideoFilter(effect)
            } else {
                removeBackgroundMusic()
            }
        } else {
            removeBackgroundMusic()
        }
    }

    /**
     * Passes null with full volumes and writes the filter back to the preview.
     */
    private fun removeBackgroundMusic() {
        val effect = previewFragment.getVideoFilter()
        effect.setBackgroundMusic(null, 1.0f, 1.0f, 0)
        previewFragment.setVideoFilter(effect)
    }

    /**
     * Removes every tracked track and forgets the ids.
     */
    private fun removeAllAudio() {
        for (audioId in audioIds)
            previewFragment.removeAudio(audioId)
        audioIds.clear()
    }

    /**
     * Replaces all tracked audio: old tracks are removed, then the uiinfo music list and the audio
     * of videos with audio enabled are added. Without a parsed config, uiinfo.conf is parsed from
     * the folder, or the method stops if that file is missing.
     */
    private fun setAllAudio(item: MaterialItem, currentUIInfo: UIInfoParser?) {
        removeAllAudio()

        val conf = currentUIInfo ?: run {
            val uiinfoFile = "${getMaterialFolder(item)}${File.separator}uiinfo.conf"
            if (!FileUtil.checkIfFileExists(uiinfoFile)) return
            UIInfoParser(uiinfoFile)
        }

        //电影配乐
        setMusicConfigAudio(item, conf)
        //视频音轨
        setVideoAudio(item, conf)
    }

    /**
     * Each music entry plays from the material folder over 0..10000000 with its loop flag, at the
     * background music volume from getMusicVolume.
     */
    private fun setMusicConfigAudio(item: MaterialItem, currentUIInfo: UIInfoParser) {
        val videoList = currentUIInfo.musicList.value
        if (videoList == null || videoList!!.isEmpty()) return
        val folder = getMaterialFolder(item)
        for (video in videoList) {
            val videoPath = folder + File.separator + video.name
            val audioId = previewFragment.addAudioFileToPlay(videoPath, 0L, 10000000L, false, video.loop)
            previewFragment.setAudioVolume(audioId, getMusicVolume(item).first)
            audioIds.add(audioId)
        }
    }

    /**
     * For each video with audio enabled, its audio is extracted to a .wav next to the video, with
     * the current time making the name unique, and added only if the file was created. Example:
     * clip.mp4 becomes clip<millis>.wav.
     */
    private fun setVideoAudio(item: MaterialItem, currentUIInfo: UIInfoParser) {
        val videoList = currentUIInfo.videoList.value

        if (videoList == null || videoList!!.isEmpty()) return
        val folder = getMaterialFolder(item)
        val tool = AudioExtractor()
        for (video in videoList) {
            if (!video.audioEnable) continue
            val videoPath = folder + File.separator + video.path
            val inputFile = File(videoPath)
            //使用区分 不同视频的唯一标识
            val audioExtracted = "${inputFile.parent}${File.separator}${inputFile.name.replace(".mp4", "${System.currentTimeMillis()}.wav")}"
            tool.extract(inputFile.path, audioExtracted)

            if (!FileUtil.checkIfFileExists(audioExtracted)) continue
            val audioId = previewFragment.addAudioFileToPlay(audioExtracted, 0L, 10000000L, false, video.loop)
            audioIds.add(audioId)
        }
    }

    /**
     * Working folder of a material, under the edit root that is emptied on each launch.
     */
    private fun getMaterialFolder(item: MaterialItem) =
            localMaterialEditDirectoryPath + File.separator + item.resourceFileName()

    private fun clearMaterialEditDirectory() {
        FileUtil.deleteDirWithFile(localMaterialEditDirectoryPath, false)
    }

    /**
     * System back asks for confirmation, just like the back button.
     */
    override fun onBackPressed() {
        back()
    }

    /**
     * Black status bar with light text and fitted system windows. The instance is kept so that
     * runDestroyWork can release it.
     */
    fun setImmersiveSticky() {
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                //TEMP.keyboardEnable(false)

        immersionBar?.init()
    }

    /**
     * Volumes come from the current material's music settings. Each vol is clamped to 0..100 and
     * divided by 100: vol 150 gives 1.0 and vol 40 gives 0.4. first is the background music volume
     * and second the original sound volume; both are 1.0 when there are no settings.
     */
    fun getMusicVolume(materialItem: MaterialItem): android.util.Pair<Float, Float> {
        var currentItemMusicVolume = 1.0f
        var originMusicVolume = 1.0f
        var musicBean: VideoInputBean.VideoMusicBean? = null
        getCurrentMaterial()?.let {
            musicBean = it.videoInput?.mVideoMusic
        }
        musicBean?.let {
            currentItemMusicVolume = Math.max(0, Math.min(it.mBgMusic.vol, 100)) / 100.0f
            originMusicVolume = Math.max(0, Math.min(it.mOriginalMusic.vol, 100)) / 100.0f
        }

        return android.util.Pair(currentItemMusicVolume, originMusicVolume)
    }


}
