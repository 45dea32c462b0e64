/*
 * Runs a screen where the user picks local photos, or camera shots, to fill the image inputs of
 * one material, with an optional music pick. onCreate builds the views, then loadMaterialItem
 * takes the material from the intent or fetches it by id. loadData then gets storage permission
 * and starts a presenter, which loads album folders and hands them back through showData.
 * getMaxChooseNum turns the material's image inputs into slots. imageItems holds one entry per
 * slot, localResourceList holds the chosen resources in slot order, and successorImageItem marks
 * the next empty slot. Subclasses supply onConfirmButtonClick and isShowMusicBtn, and drive the
 * progress dialog through the protected setters and updateProgress.
 */
package gs.template.list.edit

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.ycloud.api.media.VideoInfoHelper
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import gs.template.common.network.http.HttpMasterV2
import gs.template.common.network.http.callback.HttpDataCallback
import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.util.CachePolicy
import gs.template.common.network.util.DataFrom
import gs.template.edit.resourceselector.adapter.OnItemClickListener
import gs.template.edit.resourceselector.adapter.ResourceAdapter
import gs.template.edit.resourceselector.adapter.ResourceFolderAdapter
import gs.template.edit.resourceselector.type.ResourceTypes
import gs.template.edit.resourceselector.filter.DisplayFilter
import gs.template.edit.resourceselector.filter.ImageDisplayFilter
import gs.template.edit.resourceselector.filter.ImageSelectableFilter
import gs.template.edit.resourceselector.filter.SelectableFilter
import gs.template.edit.resourceselector.factory.InstanceFactory as ImageLoaderFactory
import gs.template.edit.resourceselector.loader.LocalResource
import gs.template.edit.resourceselector.loader.LocalResourceFolder
import gs.template.edit.resourceselector.loader.LocalResourceSort
import gs.template.edit.resourceselector.mvp.IResourceSelectorView
import gs.template.edit.resourceselector.mvp.ResourceSelectorPresenter
import gs.template.edit.resourceselector.resource.IAutoSelectImage
import gs.template.edit.resourceselector.resource.ImageLoader
import gs.template.edit.resourceselector.resource.ResourceSelectorUpdateItemEvent as ResourceItem
import gs.template.edit.videoeditor.base.app.BaseActivityWrapper
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.media.IMediaPicker
import gs.template.edit.videoeditor.media.MusicBean
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.pojo.InputVenusBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.edit.net.MaterialItemRequest
import gs.template.list.materialresources.MaterialResourceProvider
import gs.template.list.widget.MultiStatusView
import gs.template.util.AppCacheFileUtil
import gs.template.util.BasicConfig
import gs.template.util.DensityUtils
import gs.template.util.FileUtil
import gs.template.util.MD5Utils
import gs.template.util.image.IImageService
import gs.template.util.image.XuanCornerImageView
import gs.template.util.permission.PermissionCallback
import gs.template.util.permission.PermissionUtils
import gs.template.util.permission.RequestPermissionHelper
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.recyclerview.GridItemDecoration
import gs.template.util.toast.NorToast
import gs.template.util.toast.ToastUtil
import gs.template.util.widget.dialog.ProgressLoadingDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import mt.service.billing.IBillingProxyService

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import tv.athena.util.image.ImageSizeUtils as ImageSizeUtil
import tv.athena.util.toast.ToastUtil as ToastUtils

/**
 * Open base activity. It implements IResourceSelectorView, so the presenter created in loadData
 * reports back through showLoadingView, hideLoadingView, showData and isDestroy.
 */
open class MaterialEditBaseActivity : BaseActivityWrapper(), IResourceSelectorView {

    /**
     * Records how a slot got its image: a tap in the album grid, the auto-select service, or the
     * camera result handled in onActivityResult.
     */
    enum class ImageFromType {
        FROM_LOCAL,
        FROM_AUTO,
        FROM_CAMERA
    }

    /**
     * One slot of the bottom strip. A null image means the slot is empty, and selected marks the
     * slot that the next pick will fill.
     */
    inner class ImageItem {
        public var image: LocalResource? = null
        public var selected: Boolean = false
        public var type: ImageFromType = ImageFromType.FROM_LOCAL
    }

    /**
     * Bridges the selector's ImageLoader interface to the IImageService looked up through Axis;
     * when no service is registered, nothing is drawn. initMultiView builds it through the factory
     * and throws if the factory returns null.
     */
    class ImageSelectorLoader : ImageLoader {
        override fun displayImage(context: Context, path: String, imageView: ImageView) {
            val imageService = Axis.getService(IImageService::class.java)
            imageService?.universalLoadUrl(path, imageView, 0, -1)
        }
    }

    /**
     * 多图选择编辑相关变量
     */
    val takePhotoRequestCode: Int = 100

    private var mTitleTv: TextView? = null
    /**
     * Main-looper handler for the delayed closePage after a failed material load; onDestroy
     * removes all its callbacks so a pending close cannot run afterwards.
     */
    private val closeHandler = Handler(Looper.getMainLooper())
    private var loadingPb: View? = null
    private var reloadView: MultiStatusView? = null

    private var folderTriangleView: ImageView? = null
    private var currFolderTv: TextView? = null
    private var folderRv: RecyclerView? = null
    private var folderBgView: View? = null
    private var folderLayout: FrameLayout? = null

    private var resourceRv: RecyclerView? = null
    private var confirmTv: TextView? = null
    private var noPhotoLayout: View? = null

    private var albumMask: View? = null
    private var multiLayout: View? = null
    private var chooseGridView: RecyclerView? = null
    private var selectFolderLayout: LinearLayout? = null
    private var chooseTipsTv : TextView? = null
    /**
     * Both animators are created inside a posted runnable in initMultiView, because they need the
     * measured height of the bottom strip.
     */
    private var showAnimator: Animator? = null
    private var hideAnimator: Animator? = null

    private var resourceAdapter: ResourceAdapter? = null
    private var folderAdapter: ResourceFolderAdapter? = null
    /**
     * Every filter in this list must accept a resource before selectResource will add it.
     */
    private var selectableFilters: List<SelectableFilter>? = null
    private var presenter: ResourceSelectorPresenter? = null
    private var transformDisposable: Disposable? = null

    /**
     * Material id read from the intent extras when no serialized material was passed.
     */
    private var biId: String? = null

    /**
     * Starts with zero permits, so an acquire blocks until some other code releases one;
     * subclasses reach it through the getter.
     */
    private val processSemaphore: Semaphore = Semaphore(0)

    protected fun getProcessSemaphore() : Semaphore { return processSemaphore }

    private var downloadFinish: Boolean = false
    protected fun getDownloadFinish() : Boolean { return downloadFinish }

    private var processFinish: Boolean = false
    protected fun getProcessFinish() : Boolean { return processFinish }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Copy of the first folder's resources, taken in showData; the auto-select service picks from
     * this list.
     */
    private var selectedImages: ArrayList<LocalResource> = ArrayList()

    /**
     * Run on every onResume through Thread.run, so its body executes synchronously on the main
     * thread rather than on a new thread. It stays set and runs again on each resume until a
     * subclass replaces it with null.
     */
    private var navigationTask: Thread? = null

    protected fun setNavigationTask(task: Thread?) {
        navigationTask = task
    }

    /**
     * Stays -1 until the music button is tapped; then it holds the music bean's id, which is also
     * the request code onActivityResult compares against.
     */
    private var musicRequestId: Int = -1

    /**
     * Request code for the system read-permission dialog; onRequestPermissionsResult decides by
     * the permissions in the result, not by this code.
     */
    private val permissionRequestCode: Int = 1

    private var requestPermissionHelper: RequestPermissionHelper? = null

    private var startDownloadTimeMs: Long = 0
    protected fun setStartDownloadTimeMs(timeMs: Long) {
        startDownloadTimeMs = timeMs
    }

    /**
     * Stored for subclasses; updateProgress averages only the image, process and apply values.
     */
    private var downloadProgress: Int = 0
    protected fun setDownloadProgress(value: Int) {
        downloadProgress = value
    }

    private var processProgress: Int = 0
    protected fun setProcessProgress(value: Int) { processProgress = value }

    private var imageProcessProgress: Int = 0
    protected fun setImageProcessProgress(value: Int) { imageProcessProgress = value }

    private var applyProgress: Int = 0
    protected fun setApplyProgress(value: Int) {
        applyProgress = value
    }

    protected fun setDownloadFinish(value: Boolean) { downloadFinish = value }
    protected fun setProcessFinish(value: Boolean) { processFinish = value }

    private var isDownloading: Boolean = false
    protected fun setDownloading(value: Boolean) { isDownloading = value }

    companion object {
        /**
         * Builds the extras that loadMaterialItem reads back, so the keys here must match it. The
         * Int and String values are stored as Serializable, and Bundle.getInt and getString still
         * read them because the boxed types match.
         */
        fun putParams(materialItem: MaterialItem, listPosition: Int, fromFlag: Int, from: Int, tabType: String): Bundle {
            val params = Bundle()
            params.putSerializable("material_item", materialItem)
            params.putSerializable("list_position", listPosition)
            params.putSerializable("exe_key_tab_type", tabType)
            params.putSerializable("from_flag", fromFlag)
            params.putSerializable("from", from)
            return params
        }
    }

    /**
     * Returns the same layout that onCreate also sets directly.
     */
    protected override fun getLayoutId() : Int {
        return R.layout.activity_material_edit_base
    }

    /**
     * The order matters. The Sly subscription must exist before any event arrives for
     * onReourceSelectorUpdateItemEvent. initView must run before loadMaterialItem, whose failure
     * path uses loadingPb and reloadView. loadData comes last so that getMaxChooseNum can see the
     * material.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_edit_base)
        Sly.subscribe(this)

        overridePendingTransition(R.anim.slide_enter_from_bottom_fast, R.anim.activity_anim_null)

        initView()

        loadMaterialItem(intent)

        loadData()
    }

    override fun onResume() {
        super.onResume()
        // A null task does nothing; a set one runs again on every resume.
        navigationTask?.run()
    }

    /**
     * Asks the helper for both storage permissions, whose grant callback builds the strip and
     * listeners. It then replaces any earlier presenter, detaching and destroying the old one
     * first, so that a reload after loadMaterialById does not leave two presenters attached.
     */
    private fun loadData() {
        requestStoragePermission()

        presenter?.detachView()
        presenter?.onDestroy()
        presenter = ResourceSelectorPresenter(this@MaterialEditBaseActivity,
                supportLoaderManager, ResourceTypes.of(1),
                mutableListOf<DisplayFilter>(ImageDisplayFilter()))
        presenter!!.attachView(this)
        // On Android M and later without read access, the album loads only once
        // onRequestPermissionsResult reports a grant; otherwise it loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isStoragePermissionGranted()) {
            requestReadPermission()
        } else {
            loadAlbumData()
        }
    }

    /**
     * Builds the slots lazily on the first call that finds the list empty, and returns the slot
     * count. An "image" bean adds one slot. A "multi_image" bean adds one slot per multiPath entry
     * and raises the minimum to its largest minPathCount. A "music" bean adds nothing. Example: an
     * image bean plus a multi_image bean with 3 paths and minPathCount 2 gives 4 slots and a
     * minimum of 2. Without a material or with no image inputs it returns 0, and every later call
     * retries the build.
     */
    protected fun getMaxChooseNum() : Int {
        if (mMaterialInputImage.size == 0) {
            materialItem?.let {
                val supportTypes = arrayOf("image", "multi_image", "music")
                if (it.inputList != null) {
                    for (bean in it.inputList) {
                        if (supportTypes.contains(bean.type)) {
                            if (bean.type == "image") {
                                // Single-image slots always get autoScaleFit true and keep the
                                // bean's face and full-face flags.
                                addInputImageBean(bean.width,
                                        bean.height, bean.path,
                                        true, bean.autoScaleType,
                                        bean.needFace, bean.needFullFace, bean.mask,
                                        bean.multiVenusSegment)
                            } else if (bean.type == "multi_image") {
                                for (item in bean.multiPath) {
                                    // Slots from multi_image take fit, scale type and mask from
                                    // each path entry, with both face flags off.
                                    addInputImageBean(bean.width,
                                            bean.height, item.path,
                                            item.autoScaleFit, item.autoScaleType,
                                            false, false, item.mask,
                                            bean.multiVenusSegment)
                                }
                                // Keeps the largest minPathCount across all multi_image beans.
                                if (bean.minPathCount > mMinChooseNum) {
                                    mMinChooseNum = bean.minPathCount
                                }
                            }
                        }
                    }
                }
                // When no bean set a minimum, every slot must be filled, which makes the count
                // fixed. Example: two image beans give 2 slots and a minimum of 2.
                if (mMinChooseNum == 0) {
                    mMinChooseNum = mMaterialInputImage.size
                }
            }
        }
        return mMaterialInputImage.size
    }

    /**
     * Built in initView and driven by updateProgress; subclasses reach it through the getter.
     */
    private var processProgressDialog: ProgressLoadingDialog? = null
    fun getProcessProgressDialog(): ProgressLoadingDialog? {
        return processProgressDialog
    }

    /**
     * May run twice, once from onCreate and again after a successful fetch by id; each run rebinds
     * the views and builds a new progress dialog.
     */
    private fun initView() {
        loadingPb = findViewById<ProgressBar>(R.id.loading_pb)

        reloadView = findViewById<MultiStatusView>(R.id.reload_view)
        reloadView!!.setStatus(2)
        reloadView!!.setErrorImage(R.drawable.search_network_error)
        // Retrying reruns loadMaterialItem with the launch intent; while no material is set, that
        // path fetches by id again.
        reloadView!!.setOuterOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                loadMaterialItem(intent)
            }
        })

        mTitleTv = findViewById(R.id.title_tv)

        currFolderTv = findViewById(R.id.curr_folder_tv)
        folderTriangleView = findViewById(R.id.triangle)
        folderBgView = findViewById(R.id.folder_bg_view)
        folderLayout = findViewById(R.id.folder_layout)
        folderRv = findViewById(R.id.folder_recycler_view)
        selectFolderLayout = findViewById(R.id.select_folder_layout)
        chooseTipsTv = findViewById(R.id.choose_tips)
        // The dialog ignores back presses and outside touches, leaving its close button as the
        // only way for the user to dismiss it.
        processProgressDialog = ProgressLoadingDialog.Builder()
                .text(getString(R.string.loading))
                .width(DensityUtils.dp2px(120f))
                .height(DensityUtils.dp2px(120f))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .showCloseButton(true)
                .transparentBackground(true)
                .build()
        val musicBtn : LinearLayout = findViewById(R.id.music_btn)
        // INVISIBLE rather than GONE keeps the button's space in the layout when a subclass does
        // not show it.
        musicBtn.visibility = if (!isShowMusicBtn()) View.INVISIBLE else View.VISIBLE
    }

    private var mListPos = 0
    fun getListPos() : Int {
        return mListPos
    }
    private var mFromFlag = 0
    fun getFromFlag() : Int {
        return mFromFlag
    }
    private var mFrom = 0
    fun getFrom() : Int {
        return mFrom
    }
    private var mTabType: String? = ""
    fun getTabType() : String? {
        return mTabType
    }

    /**
     * Copies the list position, flags and tab type from the extras, then resolves the material:
     * the existing field first, then the serialized "material_item" extra, then a fetch by
     * "material_id". With neither an item nor an id, the activity finishes. The id path reads
     * "material_id", which putParams does not write.
     */
    private fun loadMaterialItem(intent: Intent) {
        mListPos = intent.extras.getInt("list_position", 0)
        mFromFlag = intent.extras.getInt("from_flag", 0)
        mTabType = intent.extras.getString("exe_key_tab_type", "")
        mFrom = intent.extras.getInt("from", 0)

        if (materialItem == null) {
            // A wrong-typed extra yields null through the safe cast and falls through to the id
            // path.
            materialItem = intent.getSerializableExtra("material_item") as? MaterialItem
        }
        if (materialItem == null) {
            biId = intent.extras.getString("material_id", "")

            if (!TextUtils.isEmpty(biId)) {
                loadMaterialById(biId!!, CachePolicy.CACHE_NET)
            } else {
                finish()
            }
        } else {
            // Clearing the slots forces getMaxChooseNum to rebuild them from the current
            // materialItem.
            if (mMaterialInputImage.size > 0) {
                mMaterialInputImage.clear()
                // The strip adapter is notified so it stops drawing slots that were just cleared.
                mChooseListAdapter?.notifyDataSetChanged()
            }
            updateMultiText()
            // The material is tagged with the from_flag value read above.
            materialItem?.sourceFrom = mFromFlag
        }
    }

    /**
     * Fetches one material with the given cache policy. Both callbacks return early when the
     * activity is no longer active, so late responses do not touch torn-down views.
     */
    private fun loadMaterialById(id: String, policy: CachePolicy) {
        showLoadingView()
        Logger.i(TAG, "loadMaterialById : " + id)

        val requestId = id
        val request = MaterialItemRequest(id, "")
        post(HttpMasterV2.request(request, policy, object : HttpDataCallback<MaterialItem>() {
            override fun onFailure(dataFrom: DataFrom, errorResponse: ErrorResponse) {
                if (!isActive) {
                    return
                }
                Logger.i(TAG, "loadMaterialById Failed! Id: " + requestId)

                hideLoadingView()

                // -10001: no network
                if (errorResponse.code == -10001) {
                    // Shows the retry view so the user can refetch with the same intent.
                    NorToast.error(R.string.str_null_network)

                    reloadView!!.visibility = View.VISIBLE
                } else {
                    Logger.e(TAG, "loadMaterialById error:" + errorResponse)
                    ToastUtil.showToast(R.string.country_no_support_resource)
                    // Any other error shows a toast and closes the page after 3000 ms; onDestroy
                    // cancels the close if the activity dies first.
                    closeHandler.postDelayed({ closePage() }, 3000)
                }
            }

            // A non-null result reruns the whole setup. Because materialItem is now set,
            // loadMaterialItem takes its non-fetch branch, and loadData recreates the presenter. A
            // null result is reported only when it came from the network; a null from the cache is
            // ignored silently.
            override fun onSuccess(dataFrom: DataFrom, ret: MaterialItem?) {
                if (!isActive) {
                    return
                }

                if (reloadView!!.visibility == View.VISIBLE) {
                    reloadView!!.visibility = View.GONE
                }

                hideLoadingView()

                if (ret != null) {
                    materialItem = ret

                    updateTitle(ret.biName ?: "")
                    initView()
                    loadMaterialItem(intent)
                    loadData()
                } else if (dataFrom == DataFrom.Net) {
                    NorToast.error(R.string.load_data_failed_with_data_invaild)
                }
            }
        }))
    }

    /**
     * Set from the intent or from the fetch; subclasses read it.
     */
    var materialItem : MaterialItem? = null
    /**
     * One InputBean per image slot, built by getMaxChooseNum.
     */
    private var mMaterialInputImage = ArrayList<InputBean>()
    private var mMinChooseNum = 0
    /**
     * Chosen resources in slot order, one per filled slot. Its size always equals getSelectedSize
     * once the strip exists, and several insertions depend on that.
     */
    private val localResourceList = ArrayList<LocalResource>()
    private val imageItems = ArrayList<ImageItem>()
    /**
     * Points at the first empty slot, the one the next pick fills; updateSuccessorImageItem moves
     * it.
     */
    private var successorImageItem: ImageItem? = null
    private var mChooseListAdapter: ChooseListAdapter? = null
    private var resourceProvider : MaterialResourceProvider? = null
    fun getResourceProvider() : MaterialResourceProvider? { return resourceProvider }
    fun setResourceProvider(provider: MaterialResourceProvider?) {
        resourceProvider = provider
    }

    protected fun getMinChooseNum(): Int { return mMinChooseNum }
    fun getMaterialInputImage() : ArrayList<InputBean> { return mMaterialInputImage }
    protected fun getChooseTipsTv() : TextView? { return chooseTipsTv }
    fun getLocalResourceList(): ArrayList<LocalResource> { return localResourceList }
    protected fun getCompositeDisposable() : CompositeDisposable { return compositeDisposable }

    /**
     * The id is the bean's index as a string, so the first slot gets "0", the second "1", and so
     * on, matching the order of mMaterialInputImage.
     */
    private fun addInputImageBean(width: Int, height: Int, path: String,
                                  autoScaleFit: Boolean, autoScaleType: String, needFace: Boolean, needFullFace: Boolean,
                                  mask: String?,
                                  multiVenusSegment: List<InputVenusBean>) {
        val newInputBean = InputBean()
        newInputBean.id = mMaterialInputImage.size.toString()
        newInputBean.width = width
        newInputBean.height = height
        newInputBean.path = path
        newInputBean.autoScaleFit = autoScaleFit
        newInputBean.autoScaleType = autoScaleType
        newInputBean.needFace = needFace
        newInputBean.needFullFace = needFullFace
        newInputBean.multiVenusSegment = multiVenusSegment
        newInputBean.mask = mask
        Logger.d(TAG, "addInputImageBean newInputBean=%s", newInputBean.toString())
        mMaterialInputImage.add(newInputBean)
    }

    /**
     * True when every slot must be filled, e.g. minimum 3 and 3 slots; updateMultiText then shows
     * a single number.
     */
    private fun isFixedNum(): Boolean {
        return getMinChooseNum() == getMaxChooseNum()
    }

    /**
     * Teardown mirrors setup: the Sly subscription, the delayed close, the presenter, pending Rx
     * work (auto-select and the guide timer) and the resource provider.
     */
    override fun onDestroy() {
        super.onDestroy()

        Sly.unSubscribe(this)
        closeHandler.removeCallbacksAndMessages(null)

        presenter?.detachView()
        presenter?.onDestroy()
        presenter = null
        transformDisposable?.dispose()
        compositeDisposable.clear()

        resourceProvider?.cancel()
    }

    /**
     * Handles the music picker result when the code equals musicRequestId, and the camera result
     * when it equals takePhotoRequestCode. Every result is then forwarded to the permission
     * helper, but the early returns in either branch skip that forwarding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == musicRequestId) {
            if (data == null) {
                return
            }

            val iMediaPicker = Axis.getService(IMediaPicker::class.java)
            // Parsing goes through the IMediaPicker service; with no service, music stays null and
            // the result is dropped.
            val music: MusicBean? = iMediaPicker?.parseMusicResult(requestCode, resultCode, data)
            val musicFile = music?.path
            if (music == null || musicFile == null || musicFile.length <= 0) {
                return
            }

            materialItem?.let {
                if (it.inputList != null) {
                    for (bean in it.inputList) {
                        if (bean.type == "music") {
                            // The chosen path is kept in musicPath whenever the material has a
                            // music input.
                            musicPath = music.path
                        }

                        findViewById<ImageView>(R.id.music_icon)?.setImageResource(R.drawable.music_added)
                    }
                }
            }

        } else if (requestCode == takePhotoRequestCode) {
            if (data == null) {
                return
            }
            // The camera screen returns an EffectRecordData under "recode_data"; any other type
            // casts to null and takes the error path.
            val _data = data.getExtras()?.getSerializable("recode_data")
            val recodeData : EffectRecordData? = if (_data != null) ((_data) as? EffectRecordData) else null
            if (recodeData?.videoList == null) {
                Logger.e(TAG, "EffectRecordActivity没有拍摄文件路径")
                ToastUtil.showToast(R.string.publish_error_btn)
                return
            }
            if (recodeData.videoList?.isEmpty() ?: true) {
                Logger.e(TAG, "EffectRecordActivity没有拍摄文件路径")
                ToastUtil.showToast(R.string.publish_error_btn)
                return
            }
            val path = recodeData.videoList?.getOrNull(0)
            // The grid's position-0 entry, whose tap opens the camera, is copied as a template
            // with its path replaced by the first captured file. Passing position 0 keeps
            // selectResource from removing that entry if the file is missing.
            val resourceItem = resourceAdapter?.getResource(0)?.copy()

            resourceItem?.let {
                resourceItem.path = path
                selectResource(resourceItem, 0, "", true)
            }
        }

        requestPermissionHelper?.onActivityResult(requestCode, resultCode, data)
    }

    private var musicPath: String?= null

    /**
     * Results arrive asynchronously in showData.
     */
    private fun loadAlbumData() {
        presenter?.loadAlbumData()
    }

    private fun isStoragePermissionGranted(): Boolean {
        // Checked against the application context from BasicConfig.
        val res = PermissionChecker.checkSelfPermission(BasicConfig.getInstance().appContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        return res == PermissionChecker.PERMISSION_GRANTED
    }

    private fun requestReadPermission() {
        // Repeats the version check because requestPermissions exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), permissionRequestCode)
        }
    }

    /**
     * Creates the helper once and reuses it. A grant of both write and read builds the strip and
     * listeners; a denial shows a toast and finishes the activity.
     */
    private fun requestStoragePermission() {
        if (requestPermissionHelper == null) {
            requestPermissionHelper = RequestPermissionHelper(this)
        }
        requestPermissionHelper!!.requestPermissionsWithCallback(object : PermissionCallback {
            override fun hasPermission() {
                initMultiView()
                initListeners()
            }

            override fun noPermission() {
                ToastUtil.showToast(R.string.no_permission_to_access_external_storage)
                finish()
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Reacts only when read access was among one or two requested permissions. A grant builds the
     * views and listeners and then loads the album; a denial offers the system settings page.
     */
    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (permissions.size == 1 && permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE
            || permissions.size == 2 && (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE || permissions[1] == Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (isStoragePermissionGranted()) {
                initMultiView()
                initListeners()
                loadAlbumData()
            } else {
                showNeedPermissionDialog()
            }
        }
    }

    private fun showNeedPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.rs_no_permission_to_access_external_storage)
                .setPositiveButton(R.string.rs_go_and_set, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        gotoSelfDetailPage()
                    }
                })
                .show()
    }

    /**
     * Opens this app's details page in system settings; any exception from startActivity is
     * printed and swallowed.
     */
    fun gotoSelfDetailPage() {
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.setData(uri)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Can run more than once, from both permission paths. Item decorations are added only while a
     * list has no adapter, so a second run does not stack spacing or dividers.
     */
    private fun initMultiView() {

        multiLayout = findViewById<RelativeLayout>(R.id.bottom_layout_multi_image_layout)
        chooseGridView = findViewById(R.id.choose_gridview)
        confirmTv = findViewById(R.id.confirm_tv)
        resourceRv = findViewById(R.id.res_recycler_iew)
        albumMask = findViewById(R.id.album_mask)

        chooseGridView!!.visibility = View.VISIBLE


        // The loader is created through the factory, and a null result aborts with a
        // RuntimeException.
        val imageLoader = ImageLoaderFactory.create(ImageSelectorLoader::class.java)
        if (imageLoader == null) {
            throw RuntimeException("Unable to instantiate ImageLoader " + ImageSelectorLoader::class.java
                    + ": make sure class name exists, is public, and has an empty constructor that is public")
        }
        selectableFilters = listOf(ImageSelectableFilter())
        resourceAdapter = ResourceAdapter(this, imageLoader, localResourceList, selectableFilters, true)
        // Runs before the strip adapter exists, so it counts zero selected slots.
        updateConfirmBtn()

        resourceAdapter!!.bindRecyclerView(resourceRv)
        // Four-column album grid.
        val gridLayoutManager = GridLayoutManager(this, 4)
        resourceRv!!.layoutManager = gridLayoutManager
        val deco = GridItemDecoration(DensityUtils.dip2px(2f), 0)
        deco.setShowTopBottomEdge(false)
        deco.setShowLeftRightEdge(false)
        if (resourceRv!!.adapter == null) {
            resourceRv!!.addItemDecoration(deco)
        }
        resourceRv!!.adapter = resourceAdapter

        multiLayout!!.isClickable = true

        //bottom choose image
        initChooseItems()
        multiLayout!!.visibility = View.VISIBLE
        updateMultiText()
        initChooseListView()

        folderAdapter = ResourceFolderAdapter(this, imageLoader)

        folderRv!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.mp_folder_item_divider)
        drawable?.let {
            drawable.setBounds(0, 0, resources.displayMetrics.widthPixels, 1)
            divider.setDrawable(drawable)
        }

        if (folderRv!!.adapter == null) {
            folderRv!!.addItemDecoration(divider)
        }
        folderRv!!.adapter = folderAdapter


        // Posted so it runs after layout, when the bottom strip has a real height.
        multiLayout!!.post(object : Runnable {
            override fun run() {
                val multiLayoutHeight = multiLayout!!.height
                if (multiLayout!!.visibility == View.VISIBLE) {
                    // Bottom padding equal to the strip height keeps the last grid rows from
                    // sitting under the strip.
                    resourceRv!!.setPadding(0, 0, 0, multiLayoutHeight)
                }
                // showAnimator moves the strip down by its own height, from translation 0 to h,
                // and drops the grid padding as it starts.
                showAnimator = ObjectAnimator.ofFloat(multiLayout, View.TRANSLATION_Y, 0f, multiLayoutHeight.toFloat())
                showAnimator!!.duration = 300
                showAnimator!!.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {
                        resourceRv!!.setPadding(0, 0, 0, 0)
                    }
                })
                // hideAnimator brings the strip back from h to 0, making it visible and restoring
                // the padding as it starts.
                hideAnimator = ObjectAnimator.ofFloat(multiLayout, View.TRANSLATION_Y, multiLayoutHeight.toFloat(), 0f)
                hideAnimator!!.duration = 300
                hideAnimator!!.addListener(object: android.animation.Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {
                        multiLayout!!.visibility = View.VISIBLE
                        resourceRv!!.setPadding(0, 0, 0, multiLayoutHeight)
                    }
                })
            }
        })

        noPhotoLayout = findViewById<RelativeLayout>(R.id.no_photo_layout)
    }

    /**
     * Builds the tip range. A fixed count of 3 gives "3"; a minimum of 2 with 4 slots gives "2-4".
     * Locale.US keeps the digits Western in every locale.
     */
    private fun updateMultiText() {
        val tips = if (isFixedNum())
            "" + getMaxChooseNum()
        else
            "" + mMinChooseNum + "-" + getMaxChooseNum()

        val formatText = getString(R.string.select_multi_photo_tips)
        val text = String.format(Locale.US, formatText, tips)
        chooseTipsTv?.setText(text)
    }

    /**
     * Rebuilds one empty slot per input, refills the first slots from localResourceList in order,
     * then marks the first empty slot as the next target. It requires that localResourceList holds
     * no more entries than there are slots.
     */
    override fun initChooseItems() {
        super.initChooseItems()
        imageItems.clear()
        successorImageItem = null
        for (i in 0..(getMaxChooseNum() - 1)) {
            imageItems.add(ImageItem())
        }
        for (i in 0..(localResourceList.size - 1)) {
            imageItems.get(i).image = localResourceList.get(i)
        }

        updateSuccessorImageItem()
    }

    private fun initChooseListView() {

        mChooseListAdapter = ChooseListAdapter()
        // Horizontal strip; adapter position 0 is the auto-select cell, and each later position is
        // one slot.
        chooseGridView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        chooseGridView!!.adapter = mChooseListAdapter
    }

    /**
     * Wires the back, confirm, folder, grid and music clicks; it is called after initMultiView has
     * created the adapters it uses.
     */
    private fun initListeners() {

        findViewById<View>(R.id.btn_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        confirmTv!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onConfirmButtonClick()
            }
        })

        selectFolderLayout!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (isFolderLayoutShowing()) {
                    hideFolderLayout()
                } else {
                    showFolderLayout()
                }
            }
        })

        folderLayout!!.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                hideFolderLayout()
            }
        })

        resourceAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, failedUrl: SparseArray<String>) {
                // Grid position 0 is the camera entry.
                if (position == 0) {
                    takePhoto()
                    return
                }
                if (resourceAdapter!!.getResource(position) == null) {
                    return
                }
                val item = resourceAdapter!!.getResource(position)!!
                // A file deleted since the album loaded is dropped from the grid instead of being
                // selected.
                if (!FileUtil.checkIfFileExists(item.path)) {
                    resourceAdapter?.remove(position)
                    return
                }

                if (position >= 0 && position < resourceAdapter!!.itemCount) {
                    val res = resourceAdapter!!.getResource(position)!!
                    // Any failed-load URL the adapter recorded for this position is passed on, so
                    // selectResource can reject that item.
                    selectResource(res, position, if (!TextUtils.isEmpty(failedUrl.get(position))) failedUrl.get(position) else "")
                }

            }
        })

        folderAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int, failedUrl: SparseArray<String>) {
                if (position >= 0 && position < folderAdapter!!.itemCount) {
                    val folder = folderAdapter!!.getFolder(position)
                    folderAdapter!!.setSelectedFolder(folder)
                    // Switching folders replaces only the grid data; slots already filled keep
                    // their images.
                    resourceAdapter!!.setData(folder.resourceList)

                    currFolderTv!!.text = (folder.name)
                    hideFolderLayout()
                }
            }
        })

        val musicBtn : LinearLayout? = findViewById(R.id.music_btn)
        musicBtn?.let {
            // Uses the first music input. Its id is parsed as an Int, so it must be numeric, and
            // becomes the request code. The tap is reported as an event, then the picker opens for
            // mp3 or aac files up to the bean's maxLength.
            musicBtn.setOnClickListener {

                materialItem?.let {
                    it.inputList?.let {
                        for (bean in it) {
                            if (bean.type == "music") {
                                musicRequestId = bean.id.toInt()

                                val property = Property()
                                property.putString("key1", materialItem!!.biId)
                                if (materialItem!!.needPay()) {
                                    property.putString("key2", "1")
                                } else {
                                    property.putString("key2", "0")
                                }
                                materialItem!!.blStrategy?.let { property.putString("key4", it) }
                                materialItem!!.dispatchId?.let { property.putString("key6", it) }
                                materialItem!!.strategy?.let { property.putString("key7", it) }
                                // The purchase flag is added only when a billing service is
                                // registered.
                                Axis.getService(IBillingProxyService::class.java)?.apply {
                                    property.putString("key5", if (isPurchased()) "1" else "0")
                                }
                                HiidoSDK.instance().reportTimesEvent(0L, "20000", "0005", property)

                                val iMediaPicker = Axis.getService(IMediaPicker::class.java)
                                iMediaPicker?.startMusicPickerForResult(this@MaterialEditBaseActivity, bean.maxLength,
                                        arrayOf("mp3", "aac"), musicRequestId)
                                return@setOnClickListener
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Subclasses override this to show the music button; initView reads it once.
     */
    protected open fun isShowMusicBtn() : Boolean { return false }

    /**
     * Delivered through Sly, since onCreate subscribes this activity, and redraws the single grid
     * cell at the event's position.
     */
    @MessageBinding
    fun onReourceSelectorUpdateItemEvent(resourceItem: ResourceItem?) {
        if (resourceItem != null) {
            resourceAdapter!!.notifyItemChanged(resourceItem.position)
        }
    }

    private fun onChoosedItemClick(pos: Int) {

    }

    /**
     * Hook for subclasses, called when the confirm button is tapped.
     */
    protected open fun onConfirmButtonClick() {

    }

    /**
     * Builds an "open_camera" input with a single camera setup: front camera, switchable, 544x960
     * output, speed 1. The camera route opens for a result only when all three permissions are
     * granted; a partial grant or a denial shows the manual settings dialog instead.
     */
    private fun takePhoto() {
        val cameraInfo: InputBean.CameraInfo = InputBean.CameraInfo()
        cameraInfo.frontCamera = true
        cameraInfo.switchCamera = true
        cameraInfo.enableShadow = false
        cameraInfo.outputWidth = 544
        cameraInfo.outputHeight = 960
        cameraInfo.speed = 1F
        cameraInfo.effectPath = "NORMAL_EFFECT"
        cameraInfo.outputPath = "temp.jpg"
        val openCameraBean = InputBean()
        openCameraBean.type = "open_camera"
        openCameraBean.multiCameraInfo = ArrayList()
        openCameraBean.multiCameraInfo.add(cameraInfo)
        val permissionsList = ArrayList<String>(Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ))
        PermissionUtils.permission(true, *permissionsList.toTypedArray())
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>?) {
                        if (granted != null && granted.size == permissionsList.size) {
                            val card =
                                    ARouter.getInstance().build("/MaterialCamera/record")
                                            .withSerializable("input_bean", openCameraBean)
                                            .withString("source_from", getFromFlag().toString())
                                            .withInt("list_position", getListPos())
                                            .withString("tabType", getTabType())
                                            .withSerializable("material", materialItem)
                                            .withInt("from", getFrom())
                            card.navigation(this@MaterialEditBaseActivity, takePhotoRequestCode)
                        } else {
                            RequestPermissionHelper(this@MaterialEditBaseActivity).showManualSettingsDialog()
                        }
                    }

                    override fun onDenied(deniedForever: MutableList<String>?, denied: MutableList<String>?) {
                        RequestPermissionHelper(this@MaterialEditBaseActivity).showManualSettingsDialog()
                    }
                })
                .request()
    }

    /**
     * A null folder name shows as an empty title.
     */
    private fun setFolderData(folderName: String?, data: List<LocalResource>) {
        currFolderTv!!.text = (folderName ?: "")
        resourceAdapter!!.setData(data)
    }

    /**
     * Validates a picked resource and puts a copy into the next empty slot. A missing file removes
     * the entry from the grid and from any slot that holds its path. Otherwise the pick is refused
     * when a filter rejects it, when the slots are full, when it matches a failed URL, when it is
     * too large, or when it is an unsupported video or image. The strip then scrolls to the next
     * target.
     */
    private fun selectResource(resource: LocalResource, position: Int, failedUrl: String, isCaptured : Boolean = false) {
        if (!FileUtil.checkIfFileExists(resource.path)) {
            ToastUtil.showToast(R.string.publish_error_btn)
            if (position != 0) {
                resourceAdapter?.remove(position)
                mChooseListAdapter?.apply {
                    // itemCount minus 2 is the last slot index, since strip position 0 is the
                    // auto-select cell; the scan runs down to slot 0.
                    var i = itemCount - 2
                    while (i >= 0) {
                        val item = getImageItem(i)
                        if (item != null && item.image != null && item.image!!.path == resource.path) {
                            removeItem(i)
                        }
                        i--
                    }
                } ?: run {
                    Logger.e(TAG, "onResourceItemClick->mChooseListAdapter == null")
                }
            }

            return
        }

        // Slot index handed to the filters; 0 when there is no target slot.
        val pos = if (successorImageItem != null) imageItems.indexOf(successorImageItem) else 0
        val resourceItem = resource
        selectableFilters?.let {
            for (filter in selectableFilters!!) {
                if (!filter.selectable(this, localResourceList, resourceItem, pos)) {
                    return
                }
            }
        }
        if (localResourceList.size >= getMaxChooseNum()) {
            val msg = getString(R.string.rs_select_max_select_num, getMaxChooseNum())
            ToastUtils.showToast(msg)
            return
        }

        if (!TextUtils.isEmpty(failedUrl) && resourceItem.path.contains(failedUrl)) {
            ToastUtils.showToast(R.string.resource_not_valid)
            return
        }

        // Files larger than 1024000000 by fileLength are refused.
        if (resourceItem.fileLength > 1024000000) {
            ToastUtils.showToast(R.string.resource_not_valid)
            return
        }
        Logger.w(TAG, "support = " + resourceItem.path)
        if (isVideo(resourceItem.path)) {
            if (!videoCodecSupport(resourceItem.path)) {
                ToastUtils.showToast(R.string.resource_not_valid)
                return
            }
        } else {
            val option = ImageSizeUtil.getImageSize(resourceItem.path)
            // Refused when both reported dimensions exceed 5000, or when either one is 0, e.g. an
            // unreadable file.
            if ((option.get(0) > 5000 && option.get(1) > 5000) || option.get(0) == 0 || option.get(1) == 0) {
                ToastUtils.showToast(R.string.resource_not_valid)
                return
            }
        }
        // A copy is stored, so later changes to the grid's object do not change the slot.
        val item = resourceItem.copy()

        successorImageItem?.let {
            val successorIdx = imageItems.indexOf(successorImageItem!!)
            // The target is the first empty slot, so every slot before it is filled and its index
            // equals the count of resources ahead of it. Example: slots [A, empty, C] with list
            // [A, C] give index 1, and the list becomes [A, X, C].
            localResourceList.add(successorIdx, item)
            successorImageItem!!.image = item
            successorImageItem!!.selected = false
            successorImageItem!!.type = if (isCaptured) ImageFromType.FROM_CAMERA else ImageFromType.FROM_LOCAL
            updateSuccessorImageItem()
        } ?: let {
            localResourceList.add(item)
            // Without a target, the resource is appended and fills the slot at the new last index;
            // the next slot, if any, becomes the target.
            imageItems.get(localResourceList.size - 1).image = item
            imageItems.get(localResourceList.size - 1).selected = false
            imageItems.get(localResourceList.size - 1).type = if (isCaptured) ImageFromType.FROM_CAMERA else ImageFromType.FROM_LOCAL
            if (localResourceList.size < imageItems.size) {
                successorImageItem = imageItems.get(localResourceList.size)
                successorImageItem?.selected = true
            }
        }

        // One is added because strip position 0 is the auto-select cell; with no target this
        // scrolls to position 0.
        val nextSel = (successorImageItem?.let { imageItems.indexOf(it) } ?: -1) + 1
        chooseGridView!!.smoothScrollToPosition(nextSel)

        updateConfirmBtn()
        mChooseListAdapter?.notifyDataSetChanged()
    }

    /**
     * Accepts a video only when its info is readable and it has a video codec, width and height of
     * at most 3000, and a duration value of at most 3600. The video codec must also start with
     * "h264" or "mpeg", and any audio codec must contain "aac" or "mp3". Example: h264 with opus
     * audio is refused, and hevc is refused whatever its audio.
     */
    private fun videoCodecSupport(url: String) : Boolean {
        var support = false
        val videoInfo = VideoInfoHelper.getInfo(url, false)
        if (videoInfo == null) {
            return false
        }
        if (videoInfo.vCodecName.isNullOrEmpty()) {
            return false
        }
        if (videoInfo.width > 3000 || videoInfo.height > 3000) {
            return false
        }
        if (videoInfo.duration > 3600) {
            return false
        }
        val videoCodec = videoInfo.vCodecName
        val audioCodec = videoInfo.aCodecName
        if (videoCodec.startsWith("h264") || videoCodec.startsWith("mpeg")) {
            // a video without an audio codec is accepted
            if (audioCodec != null && !audioCodec.contains("aac") && !audioCodec.contains("mp3")) {
                return support
            }
            support = true
        }
        return support
    }

    /**
     * Only a ".mp4" ending, in any letter case, counts as video; any other file goes through the
     * image-size check in selectResource.
     */
    private fun isVideo(url: String?) : Boolean {
        var ret = false
        url?.let {
            ret = url.toLowerCase().endsWith(".mp4")
        }
        return ret
    }

    /**
     * Counts the filled slots. Outside the range from minimum to maximum, the confirm text turns
     * to the disabled color and the view's activated state is set. With minimum 2 and maximum 4,
     * one pick is out of range and three are in range. When all slots are full, the album mask is
     * shown over the grid.
     */
    private fun updateConfirmBtn() {
        val selectedSize = mChooseListAdapter?.getSelectedSize() ?: 0
        val disabled = selectedSize > getMaxChooseNum() || selectedSize < getMinChooseNum()
        confirmTv?.isActivated = disabled
        if (disabled) {
            confirmTv?.setTextColor(ActivityCompat.getColor(this, R.color.button_text_color_disable))
        } else {
            confirmTv?.setTextColor(ActivityCompat.getColor(this, R.color.button_text_color))
        }
        //update album mask
        if (selectedSize == getMaxChooseNum()) {
            albumMask?.visibility = View.VISIBLE
        } else {
            albumMask?.visibility = View.INVISIBLE
        }
    }

    /**
     * Marks the first empty slot as the target. When no slot is empty, the target keeps its
     * previous value, and flags on other slots are not cleared here.
     */
    private fun updateSuccessorImageItem() {
        for (item in imageItems) {
            if (item.image == null) {
                successorImageItem = item
                successorImageItem!!.selected = true
                return
            }
        }
    }

    /**
     * The triangle's rotation tracks whether the folder panel is open: 180 while open, 0 while
     * closed.
     */
    private fun showFolderLayout() {
        folderLayout!!.visibility = View.VISIBLE
        val folderBgAnimate = AnimationUtils.loadAnimation(this, R.anim.rs_alpha_in)
        folderBgView!!.startAnimation(folderBgAnimate)
        val rvAnimate = AnimationUtils.loadAnimation(this, R.anim.rs_slide_in_from_top)
        folderRv!!.startAnimation(rvAnimate)
        folderTriangleView!!.rotation = 180F
    }

    private fun hideFolderLayout() {
        // Shared by both exit animations, so the panel is set GONE when each one ends; the second
        // call changes nothing.
        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
                //do nth
            }

            override fun onAnimationEnd(animation: Animation) {

                folderLayout!!.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {
                //do nth
            }
        }
        val folderBgAnimate = AnimationUtils.loadAnimation(this, R.anim.rs_alpha_out)
        folderBgAnimate.setAnimationListener(listener)
        folderBgView!!.startAnimation(folderBgAnimate)
        val rvAnimate = AnimationUtils.loadAnimation(this, R.anim.rs_slide_out_to_top)
        rvAnimate.setAnimationListener(listener)
        folderRv!!.startAnimation(rvAnimate)
        folderTriangleView!!.rotation = 0F
    }

    private fun isFolderLayoutShowing(): Boolean {
        // Used by the folder toggle and by onBackPressed.
        return folderLayout?.visibility == View.VISIBLE
    }

    override fun showLoadingView() {
        loadingPb!!.visibility = View.VISIBLE
    }

    override fun hideLoadingView() {
        loadingPb!!.visibility = View.GONE
    }

    /**
     * Presenter callback with the album folders, the first of which is treated as current. An
     * empty "com.media.all" first folder is ignored once a folder is selected, which keeps the
     * current grid. The grid, the auto-select pool and the folder list are replaced only when
     * nothing was selected yet or the first folder's path changed.
     */
    override fun showData(folder: List<LocalResourceFolder>?) {
        if (folder != null && folder.size != 0) {
            val selectedFolder = folderAdapter!!.getSelectedFolder()
            if (selectedFolder != null
                    && folder[0].path.equals("com.media.all")
                    && folder[0].resourceList.size == 0) {
                Logger.i(TAG, "error setData, com.media.all is empty ")
                return
            }

            val hasTransformFolder = if (selectedFolder == null) true else selectedFolder.path != folder[0].path
            // The guide shows once: the preference defaults to true and is set to false on first
            // display. The timer hides the guide after 2 seconds and is tracked so onDestroy can
            // dispose of it.
            if (SharedPrefUtils.getBoolean(R.string.pref_key_auto_select_pop_guide, true)) {
                SharedPrefUtils.put(R.string.pref_key_auto_select_pop_guide, false)

                val viewStub = findViewById<ViewStub>(R.id.auto_select_guide)
                autoSelectGuide = viewStub?.inflate()
                compositeDisposable.add(Observable.timer(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Long> {
                            autoSelectGuide?.visibility = View.GONE
                        }, Consumer<Throwable> { it.printStackTrace() }))
            }

            //folder 发生变化且 folder 不为空。
            if (hasTransformFolder && folder.isNotEmpty()) {
                val currentFolderName = folder[0].name
                val currentFolderList = folder[0].resourceList
                setFolderData(currentFolderName, currentFolderList)

                selectedImages.clear()
                selectedImages.addAll(folder[0].resourceList)
                folderAdapter!!.setData(folder, selectedFolder)
            }
            return
        }
        Logger.i(TAG, "error setData, because folder.size || folder.resource.size is empty")
    }

    private var autoSelectGuide: View? = null

    override fun isDestroy(): Boolean {
        // Backs the view interface with the activity's own destroyed state.
        return isDestroyed
    }

    override fun onBackPressed() {
        // While the folder panel is open, the first back press only closes the panel.
        if (isFolderLayoutShowing()) {
            hideFolderLayout()
            return
        }
        super.onBackPressed()
    }

    /**
     * Hashes every file under the local video-edit cache folder and writes the path-to-MD5 map as
     * an object to checksums.txt inside that same folder.
     */
    fun saveChecksums() {
        val cacheFile =
                AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT)
        val userDataFolder = cacheFile.absolutePath
        val checksums = getChecksums(userDataFolder)
        val sumsFile = userDataFolder + "/checksums.txt"
        FileUtil.writeObjectToFile(checksums, sumsFile)
    }

    /**
     * Walks the path recursively. A file gives one entry keyed by its absolute path; a directory
     * merges the entries of its children. A null, empty or missing path gives an empty map.
     * Example: dir/a.mp4 and dir/sub/b.png give two entries.
     */
    private fun getChecksums(file: String?) : HashMap<String, String> {
        val res = HashMap<String, String>()
        if (file == null || file.isEmpty()) {
            return res
        }
        val sourceFile = File(file)
        if (!sourceFile.exists()) {
            return res
        }
        if (sourceFile.isFile()) {
            val md5 = MD5Utils.fileMd5(sourceFile)
            res.put(sourceFile.absolutePath, md5)
        } else if (sourceFile.isDirectory()) {
            if (sourceFile.list().isNotEmpty()) {
                val children = sourceFile.list()
                for (child in children) {
                    res.putAll(getChecksums(file + File.separator + child))
                }
            }
        }
        return res
    }

    fun updateProgress() {
        // Integer mean of three values, then scaled by 100. Example: 90, 60 and 30 give 180 / 3 =
        // 60, so the dialog gets 0.6. Truncation means 100, 100 and 99 give 99.
        val total = (imageProcessProgress + processProgress + applyProgress) / 3
        Logger.i(BaseActivityWrapper.TAG, "total progress " + total)
        processProgressDialog?.apply {
            setProgress(total / 100f)
        }
    }

    /**
     * Adapter for the bottom strip. Position 0 is the auto-select button, and position p for p of
     * 1 or more shows imageItems[p - 1], so the item count is the slot count plus one.
     */
    inner class ChooseListAdapter() : RecyclerView.Adapter<ChooseItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseItemViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ChooseItemViewHolder, position: Int) {
            bindItemViewHolder(holder, position)
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): ChooseItemViewHolder {
            val itemView = LayoutInflater.from(this@MaterialEditBaseActivity).
                    inflate(R.layout.rs_material_edit_choose_image, parent, false)
            val holder = ChooseItemViewHolder(itemView)

            return holder
        }

        fun bindItemViewHolder(holder: ChooseItemViewHolder, position: Int) {
            if (position == 0) {
                holder.autoChooseContainer.visibility = View.VISIBLE
                holder.itemContainer.visibility = View.INVISIBLE
                holder.delView.visibility = View.INVISIBLE
                // Tapping spins the circle once over 1000 ms and starts an auto-fill with no
                // backup.
                holder.autoChooseContainer.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val animator = ObjectAnimator.ofFloat(holder.autoChooseViewCircle, "rotation", 0f, 360f)
                        animator.duration = 1000
                        animator.start()
                        autoFetchData(null)
                    }
                })
            } else {
                holder.autoChooseContainer.visibility = View.INVISIBLE
                holder.itemContainer.visibility = View.VISIBLE
                // The container's tag is the adapter position; the delete button computes its slot
                // at click time from layoutPosition minus 1 instead of using its own tag.
                holder.itemContainer.tag = position
                holder.itemContainer.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        val tag = v!!.tag
                        val i = tag as Int
                        this@MaterialEditBaseActivity.onChoosedItemClick(i)
                    }
                })
                holder.delView.tag = position - 1
                holder.delView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        removeItem(holder.layoutPosition - 1)
                    }
                })
                // A selected slot, the next target, is drawn in its highlighted state.
                val itemSelected = imageItems.get(position - 1).selected
                holder.itemContainer.isSelected = itemSelected
                holder.orderTextView.isSelected = itemSelected
                val item = imageItems.get(position - 1).image
                item?.let {

                    holder.placeHolderView.visibility = View.INVISIBLE
                    holder.delView.visibility = View.VISIBLE
                    val imageService = Axis.getService(IImageService::class.java)
                    imageService?.universalLoadUrl(item.path, holder.imageView, 0, -1)
                } ?: let {

                    holder.placeHolderView.visibility = View.VISIBLE
                    holder.delView.visibility = View.INVISIBLE
                    holder.imageView.setImageDrawable(null)
                }

                holder.orderTextView.setTextColor(Color.WHITE)
                // The label is the 1-based slot number, which equals the adapter position.
                holder.orderTextView.text = (position).toString()
            }
        }

        override fun getItemCount(): Int {
            return imageItems.size + 1
        }

        /**
         * When every slot is full, the slots are snapshotted with copied images, emptied, and the
         * fill runs again with that snapshot as backup, so a tap on a full strip picks a fresh
         * set. Otherwise the service is asked for as many images as there are empty slots, drawn
         * from selectedImages. With no service registered, nothing is requested.
         */
        fun autoFetchData(backup : ArrayList<ImageItem>?) {
            val selectedSize = getSelectedSize()
            if (selectedSize + 1 == itemCount) {
                if (imageItems.isEmpty()) {
                    return
                }

                val backupList = ArrayList<ImageItem>()
                for (item in imageItems) {
                    val _item = ImageItem()
                    _item.type = item.type
                    _item.selected = item.selected
                    _item.image = item.image?.copy()
                    backupList.add(_item)
                }
                for (item in imageItems) {
                    if (item.image != null) {
                        localResourceList.remove(item.image!!)
                        item.image = null
                        item.selected = false
                    }
                }
                autoFetchData(backupList)
                return
            }
            val autoSelectService = Axis.getService(IAutoSelectImage::class.java)
            autoSelectService?.startAutoTask(selectedImages, (itemCount - 1 - getSelectedSize()), LocalResourceSort())
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Consumer<List<LocalResource>> {
                override fun accept(t: List<LocalResource>) {
                    for (item in t) {
                        // Each result goes into the first empty slot, clearing the selected flag
                        // on slots it passes. It is inserted into localResourceList after the
                        // filled slots ahead of it. Example: slots [A, empty, C, empty] with
                        // results [X, Y] give the list [A, X, C, Y].
                        for (index in 0 until imageItems.size) {
                            if (imageItems.get(index).selected) {
                                imageItems.get(index).selected = false
                            }
                            if (imageItems.get(index).image == null) {
                                localResourceList.add(imageItems.subList(0, index).count { it.image != null }, item)
                                imageItems.get(index).image = item
                                imageItems.get(index).type = ImageFromType.FROM_AUTO
                                break
                            }
                        }
                    }
                    updateSuccessorImageItem()
                    updateConfirmBtn()
                    if ((mChooseListAdapter?.itemCount ?: 1) > 1) {
                        // Redraws only the slot cells, from position 1, and leaves the auto-select
                        // cell alone.
                        mChooseListAdapter?.notifyItemRangeChanged(1, ((mChooseListAdapter?.itemCount ?: 1) - 1))
                    }
                    // The completion toast appears only the first time, controlled by a preference
                    // that defaults to true.
                    if (SharedPrefUtils.getBoolean(R.string.pref_key_auto_select_image, true)) {
                        SharedPrefUtils.put(R.string.pref_key_auto_select_image, false)
                        ToastUtil.showToast(R.string.auto_select_finish_content)
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    Toast.makeText(this@MaterialEditBaseActivity, t.message, Toast.LENGTH_SHORT).show()
                    t.printStackTrace()
                    // Only a full-strip refill passes a backup; on error that snapshot replaces
                    // the slots and their images are added back to localResourceList.
                    backup?.apply {
                        imageItems.clear()
                        imageItems.addAll(backup)
                        for (item in backup) {
                            item.image?.apply {
                                localResourceList.add(this)
                            }
                        }
                    }
                }

            })?.apply {
                compositeDisposable.add(this)
            }
        }

        /**
         * Number of slots that hold an image.
         */
        fun getSelectedSize() : Int {
            var count = 0
            for (item in imageItems) {
                if (item.image != null) {
                    count++
                }
            }
            return count
        }

        /**
         * Takes a slot index, not an adapter position. It empties the slot and clears every
         * selected flag, so the new target becomes the first empty slot. Example: full slots [A,
         * B, C] with index 1 removed leave [A, empty, C], and the next pick goes to index 1.
         */
        fun removeItem(position: Int) {
            val item = imageItems.get(position)
            localResourceList.remove(item.image)
            item.image = null
            for (item in imageItems) {
                item.selected = false
            }
            updateSuccessorImageItem()
            updateConfirmBtn()
            mChooseListAdapter!!.notifyDataSetChanged()
        }

        fun getImageItem(index: Int) : ImageItem? {
            // An index past the end logs an error and returns null instead of throwing.
            if (index >= imageItems.size) {
                Logger.e(TAG, "get imageitem out of bounds pos: " + index + " size: " + imageItems.size)
                return null
            }
            return imageItems.get(index)
        }

    }

    /**
     * Looks up the strip cell's views once per inflated row; both the auto-select and slot layouts
     * live in the same row view.
     */
    inner class ChooseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: XuanCornerImageView = itemView.findViewById<XuanCornerImageView>(R.id.img)
        val itemContainer: View = itemView.findViewById<View>(R.id.item_container)
        val orderTextView: TextView = itemView.findViewById<TextView>(R.id.order)
        val placeHolderView: View = itemView.findViewById<View>(R.id.placeholder)
        val delView: View = itemView.findViewById<View>(R.id.del)
        val autoChooseContainer : View = itemView.findViewById<View>(R.id.auto_choose_container)
        val autoChooseViewCircle : View = itemView.findViewById<View>(R.id.auto_choose)
    }

    private val TAG = "MaterialEditBaseActivity"
}
