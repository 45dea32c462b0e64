/*
 * Lets the user pick one photo from the device albums, or take one with the camera, then prepares
 * it for a theme template and opens ThemeMaterialActivity. On creation it reads the route
 * arguments, fetches the material list for materialType and starts downloading the first
 * material's resource in the background. The presenter delivers album folders to showData, which
 * fills the grid and folder adapters. A grid tap or a camera result goes through
 * addSelectedResource, which checks the file and stores it in mImageItem. processSelectedImage
 * then runs image preprocessing, followed by any download still in progress, behind one progress
 * dialog, and opens the next screen when that chain completes or fails.
 */
package com.elbelix.template

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elbelix.template.repository.TabClassificationRepository
import com.ycloud.api.media.MediaProbe
import com.yy.biu.biz.main.home.repository.databean.PreProcessImage
import com.yy.biu.biz.main.home.repository.databean.PreProcessItem
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import gs.template.edit.resourceselector.adapter.OnItemClickListener
import gs.template.edit.resourceselector.adapter.ResourceAdapter
import gs.template.edit.resourceselector.adapter.ResourceFolderAdapter
import gs.template.edit.resourceselector.factory.InstanceFactory
import gs.template.edit.resourceselector.filter.DisplayFilter
import gs.template.edit.resourceselector.filter.ImageDisplayFilter
import gs.template.edit.resourceselector.filter.ImageSelectableFilter
import gs.template.edit.resourceselector.filter.SelectableFilter
import gs.template.edit.resourceselector.loader.LocalResource
import gs.template.edit.resourceselector.loader.LocalResourceFolder
import gs.template.edit.resourceselector.mvp.IResourceSelectorView
import gs.template.edit.resourceselector.mvp.ResourceSelectorPresenter
import gs.template.edit.resourceselector.resource.ImageLoader
import gs.template.edit.resourceselector.resource.ResourceSelectorUpdateItemEvent
import gs.template.edit.resourceselector.type.ResourceTypes
import gs.template.edit.videoeditor.base.app.BaseActivityWrapper
import gs.template.edit.videoeditor.bean.VideoEditOptions
import gs.template.edit.videoeditor.dialog.VeLoadingDialog
import gs.template.edit.videoeditor.input.ImageAutoScaleUtil
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.orangefilter.SegmentationHelper
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.util.VeFileUtils
import gs.template.util.BasicConfig
import gs.template.util.DensityUtils
import gs.template.util.FileUtil
import gs.template.util.ScreenUtils
import gs.template.util.StringUtil
import gs.template.util.YYFileUtils
import gs.template.util.bitmap.BitmapUtils
import gs.template.util.http.download.DownloadMgr
import gs.template.util.http.download.FileInfo
import gs.template.util.image.IImageService
import gs.template.util.log.MLog
import gs.template.util.permission.PermissionCallback
import gs.template.util.permission.PermissionUtils
import gs.template.util.permission.RequestPermissionHelper
import gs.template.util.recyclerview.GridItemDecoration
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.template.util.toast.ToastUtil

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.Locale

import kotlin.Pair

import tv.athena.annotation.MessageBinding as Subscribe
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import tv.athena.util.image.ImageSizeUtils
import tv.athena.util.toast.ToastUtil as ToastHelper

@Route(path = "/themetemplate/template")
open class ThemePhotoActivity : BaseActivityWrapper(), IResourceSelectorView {

    /**
     * Records where the chosen image came from; addSelectedResource sets FROM_CAMERA for camera
     * results and FROM_LOCAL for everything else.
     */
    enum class ImageFromType {
        FROM_LOCAL,
        FROM_AUTO,
        FROM_CAMERA
    }

    companion object

    @Autowired(name = "title")
    @JvmField
    var title = ""
    /**
     * Sent as the type argument of the material list request and passed on to
     * ThemeMaterialActivity; keeps "-1" when the route supplies no "type".
     */
    @Autowired(name = "type")
    @JvmField
    var materialType = "-1"
    /**
     * Read by initTips; an empty value hides the tips view.
     */
    @Autowired(name = "tips")
    @JvmField
    var guideTips = ""

    private var mTitleTv: TextView? = null

    /**
     * Holds the single current selection; each accepted pick in addSelectedResource replaces its
     * image, and processSelectedImage and gotoThemeMaterialActivity read it back.
     */
    private var mImageItem = ImageItem()

    /**
     * Collects the material list request and the preprocessing chain; onDestroy clears it so their
     * callbacks no longer reach this activity.
     */
    private val mCompositeDisposable = CompositeDisposable()


    private var mCurrFolderTv: TextView? = null
    private var mFolderTriangleView: ImageView? = null
    private var mFolderRv: RecyclerView? = null
    private var mFolderBgView: View? = null
    private var mFolderLayout: FrameLayout? = null
    private var mResourceRv: RecyclerView? = null
    private var mTipsView: TextView? = null
    private var mNoPhotoLayout: View? = null
    /**
     * Stays null until storage permission is confirmed and initAlbumView runs; both permission
     * paths use a null value to decide whether the album views still need building.
     */
    private var mResourceAdapter: ResourceAdapter? = null
    private var mFolderAdapter: ResourceFolderAdapter? = null
    private var mSelectableFilters: List<SelectableFilter>? = null
    private var mPresenter: ResourceSelectorPresenter? = null

    private var mTransformDisposable: Disposable? = null
    private var mSelectFolderLayout: LinearLayout? = null
    private var mSelectedImage: LocalResource? = null
    private var navigationTask: Thread? = null

    private var localResourceList = arrayListOf<LocalResource>()
    private var selectedPosition = -1
    /**
     * Set only when the material list request returns code 0. Only element 0 is downloaded and
     * preprocessed, but the whole list goes to the next screen.
     */
    private var materials: List<MaterialItem>? = null
    /**
     * Download progress as a fraction from 0 to 1; updateTotalProgress weights it at 60 percent.
     */
    private var downloadProgress = 0f
    private var requestPermissionHelper: RequestPermissionHelper? = null
    private var mProgressDialog: VeLoadingDialog? = null
    /**
     * Preprocessing progress, stepped through 0.2, 0.4, 0.8 and 1 by processImage and weighted at
     * 40 percent.
     */
    private var processImageProgress: Float = 0f
    /**
     * The background download started by preDownloadMaterial. In RxJava 2 a lambda subscriber
     * reports disposed once it has completed or failed, so processSelectedImage appends another
     * download only while this one is still running.
     */
    private var downloadDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_theme_photo
    }

    /**
     * Order matters: injection must run before preLoadMaterialList reads materialType, and
     * initView must run before initPresenter because the permission callbacks build the album from
     * views found in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_theme_photo)
        // Registers the @Subscribe handler onReourceSelectorUpdateItemEvent; onDestroy unregisters
        // it.
        Sly.subscribe(this)
        overridePendingTransition(R.anim.slide_enter_from_bottom_fast, R.anim.activity_anim_null)
        initView()
        initPresenter()
        preLoadMaterialList(materialType)
        val property: Property = Property()
        // Sends a times event through HiidoSDK; the back button sends the same event id with a
        // different second code.
        HiidoSDK.instance().reportTimesEvent(0, "21000", "0001", property)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // navigation 任务
        navigationTask?.run()
    }

    /**
     * Starts two permission paths. The helper callback builds the album views, and the presenter,
     * once attached, loads album data. On API 23 and above that load waits for
     * READ_EXTERNAL_STORAGE; a request made here is answered in onRequestPermissionsResult. Below
     * API 23 permissions are granted at install, so data loads at once.
     */
    private fun initPresenter() {
        requestPermissionsAndLoad()
        mPresenter = ResourceSelectorPresenter(this, supportLoaderManager, ResourceTypes.of(1), arrayListOf<DisplayFilter>(ImageDisplayFilter()))
        // The view must be attached before loadData so the presenter can deliver folders to
        // showData.
        mPresenter!!.attachView(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStoragePermissionGranted()) loadData() else requestStoragePermission()
        } else {
            loadData()
        }
    }

    private fun initView() {
        mTitleTv = findViewById(R.id.title_tv)
        mCurrFolderTv = findViewById(R.id.curr_folder_tv)
        mFolderTriangleView = findViewById(R.id.triangle)
        mFolderBgView = findViewById(R.id.folder_bg_view)
        mFolderLayout = findViewById(R.id.folder_layout)
        mFolderRv = findViewById(R.id.folder_recycler_view)
        mSelectFolderLayout = findViewById(R.id.select_folder_layout)
        mTipsView = findViewById(R.id.tips_view)
    }

    /**
     * Fetches the material list on the io scheduler and handles the result on the main thread.
     * Errors are only logged and leave materials null, so processSelectedImage then skips
     * preprocessing and opens the next screen with no preprocessed item.
     */
    private fun preLoadMaterialList(type: String) {
        Logger.i("ThemePhotoActivity", "preLoadMaterialList : $type")
        mCompositeDisposable.add(
            TabClassificationRepository.getMaterialListV2(
                1,
                999,
                type,
                "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("ThemePhotoActivity", "preLoadMaterialList success totalCount: ${it.data?.totalCount}, totalPageCount: ${it.data?.totalPageCount}, lisSize: ${it.data?.list?.size}, type: $type")
                    if (it.code == 0) {
                        materials = it.data!!.list
                        val list = materials
                        if (list != null && list.size > 0) {
                            // Only the first material is prefetched, matching the single item that
                            // processSelectedImage preprocesses.
                            preDownloadMaterial(list[0])
                        }
                    }
                }, {
                    MLog.error("ThemePhotoActivity", "preLoadMaterialList error: ${it.message}, type: $type")
                }, { MLog.info("ThemePhotoActivity", "preLoadMaterialList complete") }, {
                })
        )
    }

    /**
     * Each FileInfo emission carries a percentage; for example mProgress 50 gives downloadProgress
     * 0.5. There is no observeOn here, so emissions arrive on the io thread, and updateProgress
     * posts the dialog title update to the main thread.
     */
    private fun preDownloadMaterial(item: MaterialItem) {
        Logger.i("ThemePhotoActivity", "preDownloadMaterial")
        downloadDisposable = getDownloadObservable(item)
                .subscribe({
                    downloadProgress = it.mProgress / 100f
                    updateTotalProgress()
                    Logger.d("pengjun_test", "download progress ${it.mProgress}")
                    Logger.i("ThemePhotoActivity", "preDownloadMaterial progress ${it.mProgress}")
                }, {
                    Logger.e("ThemePhotoActivity", "preDownloadMaterial error: ${it.message}")
                })
    }

    /**
     * Downloads the material's resourceURL to its resourcePath on the io scheduler. Callers choose
     * the thread they observe on; processSelectedImage observes on the main thread.
     */
    private fun getDownloadObservable(item: MaterialItem): Observable<FileInfo> {
        val observable = DownloadMgr.getIns().downloadWithProgress(
                item.resourceURL(),
                item.resourcePath(), true)
                .subscribeOn(Schedulers.io())
        return observable
    }

    /**
     * Unregisters events, detaches and releases the presenter, and stops the download and request
     * subscriptions so nothing updates views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
        mPresenter?.detachView()
        mPresenter?.onDestroy()
        mPresenter = null
        mTransformDisposable?.dispose()
        downloadDisposable?.dispose()
        mCompositeDisposable.clear()
    }

    /**
     * The helper asks for write and read storage together. When granted, the grid, folder list and
     * listeners are built only if a permission result has not built them already. When refused, a
     * toast is shown and the activity closes.
     */
    private fun requestPermissionsAndLoad() {
        if (requestPermissionHelper == null) {
            requestPermissionHelper = RequestPermissionHelper(this)
        }
        requestPermissionHelper!!.requestPermissionsWithCallback(object : PermissionCallback {
            override fun hasPermission() {
                if (mResourceAdapter == null) {
                    initAlbumView()
                    initListeners()
                }
            }

            override fun noPermission() {
                ToastUtil.showToast(R.string.no_permission_to_access_external_storage)
                finish()
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }


    /**
     * Request code 100 matches the camera route started in callTakePhoto. The recorded file
     * arrives as a serializable EffectRecordData under "recode_data"; the safe cast yields null
     * for any other type, which the checks below reject with a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data == null) return
            val record =
                    data.extras?.getSerializable("recode_data")
                            as? EffectRecordData
            if (record?.videoList == null) {
                Logger.e("ThemePhotoActivity", "EffectRecordActivity没有拍摄文件路径")
                ToastUtil.showToast(R.string.publish_error_btn)
                return
            }
            if (record?.videoList.isNullOrEmpty()) {
                Logger.e("ThemePhotoActivity", "EffectRecordActivity没有拍摄文件路径")
                ToastUtil.showToast(R.string.publish_error_btn)
                return
            }
            // The first recorded file is used. It is wrapped in a copy of the grid's position-0
            // resource so it travels as a LocalResource marked as a camera image; if the grid is
            // not built yet, nothing happens.
            val path: String? = record?.videoList?.getOrNull(0)
            mResourceAdapter?.getResource(0)?.let {
                val localResource = it.copy()
                localResource.path = path
                addSelectedResource(localResource, 0, "", true)
            }
        }
        // Every result, including request 100, is also passed to the permission helper.
        requestPermissionHelper?.onActivityResult(requestCode, resultCode, data)
    }

    private fun loadData() {
        mPresenter?.loadAlbumData()
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE through the application context; PermissionChecker also
     * accounts for app-ops denials, not just the manifest grant.
     */
    private fun isStoragePermissionGranted(): Boolean {
        return (PermissionChecker.checkSelfPermission(BasicConfig.getInstance().appContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED)
    }

    /**
     * Request code 1. The result handler below matches on permission names, not request codes, so
     * both this request and the helper's request reach it.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // In Kotlin && binds tighter than ||, so this reads as one permission that is READ, or two
        // permissions with READ at either index. For example, the helper's pair (WRITE, READ)
        // matches through index 1.
        if (permissions.size == 1 &&
                permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE ||
                permissions.size == 2 &&
                (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE || permissions[1] == Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The same guard as the helper callback keeps the album views from being built twice;
            // a refusal leads to a dialog pointing at the settings page.
            if (isStoragePermissionGranted()) {
                if (mResourceAdapter == null) {
                    initAlbumView()
                    initListeners()
                }
                loadData()
            } else {
                showNeedPermissionDialog()
            }
        }
    }

    /**
     * Offers only a button that opens this app's settings page, where storage access can be
     * granted by hand.
     */
    private fun showNeedPermissionDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.rs_no_permission_to_access_external_storage)
                .setPositiveButton(R.string.rs_go_and_set) { _, _ -> gotoSelfDetailPage() }
                .show()
    }

    /**
     * Opens the system application details screen for this package through the "package" URI
     * scheme; any exception from startActivity is printed and ignored.
     */
    fun gotoSelfDetailPage() {
        try {
            val localIntent = Intent()
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", packageName, null)
            startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the 4-column photo grid and the vertical folder list, which share one image loader.
     * The loader is created reflectively by InstanceFactory; a null result stops here with a
     * RuntimeException. The adapter receives listOf(mSelectedImage) as its selection and the same
     * selectable filters that addSelectedResource applies later.
     */
    private fun initAlbumView() {

        mResourceRv = findViewById(R.id.res_recycler_iew)
        // Instantiate a ImageLoader
        val imageLoader = InstanceFactory.create(ImageSelectorLoader::class.java)
                ?: throw RuntimeException("Unable to instantiate ImageLoader ${ImageSelectorLoader::class.java}: make sure class name exists, is public, and has an empty constructor that is public")
        // Init filters
        mSelectableFilters = listOf<SelectableFilter>(ImageSelectableFilter())

        // Activity || Fragment Instance
        val ths = this
        mResourceAdapter = ResourceAdapter(ths, imageLoader, listOf(mSelectedImage), mSelectableFilters, true)

        mResourceAdapter!!.bindRecyclerView(mResourceRv)
        mResourceRv!!.layoutManager = GridLayoutManager(ths, 4)
        // 2 dp gaps between cells, with no outer padding on the top, bottom or sides.
        mResourceRv!!.addItemDecoration(GridItemDecoration(DensityUtils.dip2px(2F), 0).apply {
            setShowTopBottomEdge(false)
            setShowLeftRightEdge(false)
        })
        mResourceRv!!.adapter = mResourceAdapter
        initData()
        initTips()

        mFolderAdapter = ResourceFolderAdapter(ths, imageLoader)
        mFolderRv!!.layoutManager = LinearLayoutManager(ths, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(ths, LinearLayoutManager.VERTICAL)
        // The divider is drawn screen-wide and 1 px high; if the drawable is missing,
        // DividerItemDecoration keeps its default divider.
        ContextCompat.getDrawable(ths, R.drawable.mp_folder_item_divider)?.let {
            it.setBounds(0, 0, resources.displayMetrics.widthPixels, 1)
            dividerItemDecoration.setDrawable(it)
        }
        mFolderRv!!.addItemDecoration(dividerItemDecoration)
        mFolderRv!!.adapter = mFolderAdapter

        mNoPhotoLayout = findViewById<RelativeLayout>(R.id.no_photo_layout)
    }

    /**
     * Called once from initAlbumView; only delegates to the base class.
     */
    override fun initData() {
        super.initData()
    }

    /**
     * INVISIBLE rather than GONE keeps the tips view's space in the layout when there is no guide
     * text.
     */
    fun initTips() {
        if (!StringUtil.isEmpty(guideTips)) {
            mTipsView?.text = guideTips
        } else {
            mTipsView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Wires the back button, the folder header toggle, the overlay background (tap to close), grid
     * taps and folder taps. Called only after initAlbumView, because it dereferences both
     * adapters.
     */
    private fun initListeners() {
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
            val property: Property = Property()
            HiidoSDK.instance().reportTimesEvent(0, "21000", "0002", property)
        }
        mSelectFolderLayout!!.setOnClickListener {
            if (isFolderLayoutShowing()) hideFolderLayout() else showFolderLayout()
        }
        mFolderLayout!!.setOnClickListener { hideFolderLayout() }
        mResourceAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, failedUrl: SparseArray<String>) {
                // Grid position 0 is the camera entry, so tapping it opens the camera instead of
                // selecting a photo.
                if (position == 0) {
                    callTakePhoto()
                    return
                }
                if (mResourceAdapter!!.getResource(position) == null) return
                val localPhoto = mResourceAdapter!!.getResource(position)!!
                // A photo deleted since the album was loaded is dropped from the grid instead of
                // being selected.
                if (!FileUtil.checkIfFileExists(localPhoto.path)) {
                    mResourceAdapter?.remove(position)
                    return
                }
                if (position >= 0 && position < mResourceAdapter!!.itemCount) {
                    val resource = mResourceAdapter!!.getResource(position)!!
                    // failedUrl maps grid positions to URLs; a missing entry becomes "", which
                    // addSelectedResource treats as having no recorded URL.
                    val url = if (!TextUtils.isEmpty(failedUrl[position])) failedUrl[position] else ""
                    addSelectedResource(resource, position, url)
                }
            }
        })
        // Switching folders replaces the grid data, updates the header name, marks the folder as
        // selected for later showData calls, and closes the overlay.
        mFolderAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, failedUrl: SparseArray<String>) {
                if (position >= 0 && position < mFolderAdapter!!.itemCount) {
                    val folder = mFolderAdapter!!.getFolder(position)
                    mFolderAdapter!!.setSelectedFolder(folder)
                    mResourceAdapter!!.setData(folder.resourceList)
                    mCurrFolderTv!!.text = folder.name
                    hideFolderLayout()
                }
            }
        })
    }

    /**
     * Handles events posted through Sly and redraws only the grid cell at the event's position.
     */
    @Subscribe
    fun onReourceSelectorUpdateItemEvent(event: ResourceSelectorUpdateItemEvent?) {
        if (event != null) {
            mResourceAdapter!!.notifyItemChanged(event.position)
        }
    }

    /**
     * Asks for the front camera with switching allowed, 544x960 output and normal speed. The
     * request goes through the record route only when all three permissions are granted; for
     * example, if only CAMERA is granted, the list size 1 differs from 3 and the manual settings
     * dialog appears. Results return to onActivityResult under request code 100.
     */
    private fun callTakePhoto() {
        val cameraInfo = InputBean.CameraInfo().apply {
            frontCamera = true
            switchCamera = true
            enableShadow = false
            outputWidth = 544
            outputHeight = 960
            speed = 1f
            effectPath = "NORMAL_EFFECT"
            outputPath = "temp.jpg"
        }
        val inputBean = InputBean().apply {
            type = "open_camera"
            multiCameraInfo = java.util.ArrayList()
            multiCameraInfo.add(cameraInfo)
        }

        var permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        PermissionUtils.permission(true, *permissions)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>?) {
                        if (permissionsGranted == null || permissionsGranted.size != permissions.size) {
                            RequestPermissionHelper(this@ThemePhotoActivity).showManualSettingsDialog()
                        } else {
                            ARouter.getInstance().build("/MaterialCamera/record").withSerializable("input_bean", inputBean).withString("tabType", "theme").navigation(this@ThemePhotoActivity, 100)
                        }
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
                        RequestPermissionHelper(this@ThemePhotoActivity).showManualSettingsDialog()
                    }

                }).request()
    }

    /**
     * Overload used by the presenter callback; a null folder name shows as empty text.
     */
    private fun showData(folderName: String?, data: List<LocalResource>) {
        mCurrFolderTv!!.text = folderName ?: ""
        mResourceAdapter!!.setData(data)

    }

    /**
     * Runs a series of checks, and any failure returns before mImageItem changes: the file must
     * exist, every selectable filter must accept it, its path must not contain the failed URL, its
     * size must be at most 1,024,000,000 bytes, and a video must pass videoCodecSupport while an
     * image must have usable dimensions. Accepted picks go straight to processSelectedImage.
     */
    private fun addSelectedResource(
            localPhoto: LocalResource,
            index: Int,
            failedUrl: String,
            isCamera: Boolean = false
    ) {

        if (!FileUtil.checkIfFileExists(localPhoto.path)) {
            ToastUtil.showToast(R.string.publish_error_btn)
            // Index 0 is the camera entry and also the index used for camera results, so that cell
            // is never removed.
            if (index != 0) mResourceAdapter?.remove(index)
            return
        }

        // forEach is inline, so the return inside the lambda leaves addSelectedResource itself;
        // the first filter that rejects ends the whole selection.
        mSelectableFilters?.apply {
            forEach {
                if (!it.selectable(this@ThemePhotoActivity, listOf(mSelectedImage), localPhoto, 0)) {
                    return
                }
            }
        }

        // 被纠错的url
        if (!TextUtils.isEmpty(failedUrl)) {
            val path = localPhoto.path
            // For example, with failedUrl "abc.jpg" a path "/sdcard/abc.jpg" contains it and is
            // rejected.
            if (path.contains(failedUrl)) {
                ToastHelper.showToast(R.string.resource_not_valid)
                return
            }
        }
        if (localPhoto.fileLength > 1024000000) {
            ToastHelper.showToast(R.string.resource_not_valid)
            return
        }
        Logger.w("ThemePhotoActivity", "support = ${localPhoto.path}")
        // Only a ".mp4" suffix counts as video; every other file is checked as an image.
        if (isVideo(localPhoto.path)) {
            val support = videoCodecSupport(localPhoto.path)
            if (!support) {
                ToastHelper.showToast(R.string.resource_not_valid)
                return
            }
        } else {
            val size = ImageSizeUtils.getImageSize(localPhoto.path)
            // && binds before ||: reject when both sides exceed 5000, or when either side reads as
            // 0 (size unreadable). For example, 6000x4000 passes, 6000x6000 fails, and 0x800
            // fails.
            if (size[0] > 5000 && size[1] > 5000 || size[0] == 0 || size[1] == 0) {
                ToastHelper.showToast(R.string.resource_not_valid)
                return
            }
        }
        // Stores a copy rather than the adapter's instance and resets the selected flag before
        // recording the source type.
        mImageItem.setImage(localPhoto.copy())
        mImageItem.setSelected(false)
        if (isCamera) {
            mImageItem?.setType(ImageFromType.FROM_CAMERA)

        } else {
            mImageItem?.setType(ImageFromType.FROM_LOCAL)
        }
        processSelectedImage()

    }

    // 判断视频编码是否支持
    private fun videoCodecSupport(path: String): Boolean {
        // Rejects files MediaProbe cannot read, files with no video codec, either side above 3000,
        // and duration above 60*60 in MediaProbe's units. Accepts codec names starting with "h264"
        // or "mpeg" (case-sensitive) with either no audio or audio containing "aac" or "mp3"; for
        // example, h264 with opus audio returns false.
        val info = MediaProbe.getMediaInfo(path, false)
        if (info == null) {
            return false
        } else {
            val videoCodecName = info.videoCodecName
            val audioCodecName = info.audioCodecName
            if (TextUtils.isEmpty(videoCodecName)) {
                return false
            }
            if (info.width > 3000 || info.height > 3000) {
                return false
            }
            if (info.duration > 60 * 60) {
                return false
            }

            if ((videoCodecName.startsWith("h264", false) || videoCodecName.startsWith("mpeg", false))
                    && (audioCodecName == null || audioCodecName.contains("aac", false) || audioCodecName.contains("mp3", false))) {
                return true
            }
            return false
        }
    }

    /**
     * Lowercasing first makes ".MP4" match too; a null path is not a video.
     */
    private fun isVideo(path: String?): Boolean {
        return path?.toLowerCase()?.endsWith(".mp4", ignoreCase = false) == true
    }

    /**
     * Creates one non-cancelable dialog the first time and reuses it afterwards; an exception from
     * show is only logged, so processing still continues without a visible dialog.
     */
    fun showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = VeLoadingDialog.newInstance(ScreenUtils.getInstance().dip2px(0))
            mProgressDialog!!.setCancelable(false)
        }

        if (!mProgressDialog!!.isShowing()) {
            try {
                mProgressDialog!!.show(this, "ThemePhotoActivity")
            } catch (e: Exception) {
                MLog.debug("ThemePhotoActivity", e.toString())
            }
        }
    }

    /**
     * Does nothing unless the dialog is showing. Progress can arrive from the io thread (download
     * emissions, processImage steps), so the "NN%" title is posted to the main thread when needed.
     */
    fun updateProgress(progress: Int) {
        if (mProgressDialog != null && mProgressDialog!!.isShowing()) {
            if (YYTaskExecutor.isMainThread()) {
                mProgressDialog!!.title = progress.toString() + "%"
            } else {
                YYTaskExecutor.postToMainThread(Runnable { mProgressDialog!!.title = progress.toString() + "%" })
            }

        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    fun dismissProgress() {
        mProgressDialog?.run {
            if (isShowing()) {
                dismiss()
            }
        }
    }

    /**
     * Open so subclasses can change how the chosen image is prepared. With no materials it goes
     * straight to the next screen with no preprocessed item. Otherwise concat subscribes to image
     * processing first and only then to a second download of the same material if the prefetch has
     * not finished. onNext values are ignored; completion passes preProcessItem on, and any error
     * passes null.
     */
    protected open fun processSelectedImage() {
        var item: MaterialItem? = null
        if (materials.orEmpty().isNotEmpty()) {
            item = materials?.get(0)
        }
        if (item != null) {
            showProgress()

            val preProcessItem = PreProcessItem()
            preProcessItem.item = item
            preProcessItem.processedImages = ArrayList()

            var observables: MutableList<Observable<FileInfo>> = mutableListOf<Observable<FileInfo>>()
            // getImage is non-null here because addSelectedResource sets it just before calling
            // this method.
            observables.add(processImage(mImageItem.getImage()!!.path, item, preProcessItem))

            if (downloadDisposable != null && !downloadDisposable!!.isDisposed()) {
                observables.add(getDownloadObservable(item))
            }

            mCompositeDisposable.add(Observable.concat(observables)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {
                        gotoThemeMaterialActivity(null)
                        Logger.d("pengjun_test", "error")
                    }, {
                        gotoThemeMaterialActivity(preProcessItem)
                        Logger.d("pengjun_test", "end")
                    }))
        } else {
            gotoThemeMaterialActivity(null)
        }
    }

    /**
     * Closes the dialog and opens the next screen with the chosen path, the material type, the
     * full material list (possibly null) and the preprocessing result, which is null when there
     * were no materials or processing failed.
     */
    fun gotoThemeMaterialActivity(item: PreProcessItem?) {
        dismissProgress()
        mImageItem.getImage()
        ThemeMaterialActivity.launch(
                this,
                mImageItem.getImage()!!.path,
                materialType,
                materials as MutableList<MaterialItem>?,
                item)
    }

    /**
     * Image processing counts for 40 percent and download for 60 percent; for example, 0.4 and 0.5
     * give 16 + 30 = 46, shown as "46%".
     */
    fun updateTotalProgress() {
        updateProgress((processImageProgress * 40f + downloadProgress * 60f).toInt())
    }

    /**
     * The 0.2 step is set when the observable is built, before subscription. The body runs on the
     * io scheduler: it creates a time-named folder in the disk cache, writes the source image
     * there under the template's image input path (scaled to the template size, or re-decoded with
     * a 1500 px cap), and optionally adds segmentation outputs. It then emits one FileInfo and
     * completes. A template with no "image" input completes without emitting anything and leaves
     * processedImages empty.
     */
    private fun processImage(srcImagePath: String, item: MaterialItem, preProcessItem: PreProcessItem): Observable<FileInfo> {
        processImageProgress = 0.2f
        updateTotalProgress()
        val observable = Observable.create<FileInfo> {
            Logger.d("pengjun_test", "process image begin")
            // Locale.US keeps the formatted path independent of the device locale; the current
            // time in milliseconds names the folder.
            val resultPath = String.format(Locale.US, "%s%s%s", VeFileUtils.getDiskCacheDir(this).path,
                    File.separator, System.currentTimeMillis())
            val file = File(resultPath)
            file.mkdirs()
            processImageProgress = 0.4f
            updateTotalProgress()
            var imageInput: InputBean? = null
            for (inputBean in item.inputList) {
                if (inputBean.type.equals("image")) {
                    imageInput = inputBean
                    break
                }
            }
            if (imageInput == null) {
                it.onComplete()
                return@create
            }
            val resultOriginImagePath = file.absolutePath + '/'.toString() + imageInput.path
            // FILL_CENTER scaling targets exactly the template's width and height; a source that
            // already has that size is decoded and re-saved instead.
            if (needScaleImage(srcImagePath, imageInput!!)) {
                val fillMode = ImageAutoScaleUtil.FILL_MODE.FILL_CENTER
                val size = scaleImageSize(imageInput!!)
                ImageAutoScaleUtil.scaleImage(
                        Uri.fromFile(File(srcImagePath)),
                        resultOriginImagePath,
                        size.first,
                        size.second,
                        fillMode)
            } else {
                val bitmap = bitmapFromPath(srcImagePath, 1500)
                if (bitmap == null) {
                    // A decode failure reaches the concat subscriber's error handler, which opens
                    // the next screen without a preprocessed item.
                    it.onError(RuntimeException("Unable to decode image: $srcImagePath"))
                    return@create
                }
                saveBitmap(bitmap, resultOriginImagePath)
            }
            // Pairs the template's input name with the file written for it, so the next screen can
            // locate the prepared image.
            preProcessItem.processedImages!!.add(PreProcessImage(imageInput!!.path, resultOriginImagePath))
            processImageProgress = 0.8f
            updateTotalProgress()
            if (needVenus(imageInput!!)) {
                val processedImages = saveSegmentationImage(file.absolutePath, imageInput!!)
                preProcessItem.processedImages!!.addAll(processedImages)
            }
            processImageProgress = 1f
            updateTotalProgress()
            Logger.d("pengjun_test", "process image end")
            it.onNext(FileInfo(file, 100, true, ""))
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Segmentation runs only when the image input lists at least one multi-venus segment entry.
     */
    private fun needVenus(inputBean: InputBean): Boolean {
        return inputBean.getMultiVenusSegment().size > 0
    }

    /**
     * For each segment entry, segments the image that processImage has just written, resolving
     * that image and every output against drafDir. If segmentation returns null, a 100x100 bitmap
     * from BitmapUtils.createBitmap is saved instead and no sky image is written. A non-empty
     * skyOfanim adds a sky image, recorded before the segment mask. map is used only for its side
     * effects, and the results are returned as a read-only copy.
     */
    private fun saveSegmentationImage(drafDir: String, inputBean: InputBean): List<PreProcessImage> {
        val result = mutableListOf<PreProcessImage>()
        val segmentationInputList = inputBean.getMultiVenusSegment()
        segmentationInputList.map {
            val inputImage = VideoEditOptions.getResAbsolutePath(drafDir, inputBean.path)
            val segmentationResultPath = VideoEditOptions.getResAbsolutePath(drafDir, it.venusSegment)!!
            var segmentationBitmap = SegmentationHelper
                    .create(BasicConfig.getInstance().appContext, it.venusConfig()).segment(inputImage)
            if (segmentationBitmap == null) {
                segmentationBitmap = BitmapUtils.createBitmap(-1, 100, 100)
            } else {
                if (!StringUtil.isEmpty(it.skyOfanim)) {
                    val sky = VideoEditOptions.getResAbsolutePath(drafDir, it.skyOfanim)!!
                    YYFileUtils.createFile(sky)
                    SegmentationHelper.saveSkyImage(inputBean.height, segmentationBitmap, sky)
                    result.add(PreProcessImage(it.skyOfanim, sky))
                }
            }
            saveBitmap(segmentationBitmap!!, segmentationResultPath)
            result.add(PreProcessImage(it.venusSegment, segmentationResultPath))
        }
        return result.toList()
    }

    /**
     * Reads only the bounds first, then caps the longer side at width while keeping the aspect
     * ratio. For example, 4000x3000 gives ratio 1.333 and a 1500x1125 request, and 2000x3000 gives
     * 1000x1500; 1000x800 is already within 1500 and loads at full size. futureTarget.get()
     * blocks, so this must run off the main thread, as it does inside processImage.
     */
    private fun bitmapFromPath(path: String, width: Int): Bitmap? {
        val RGB_565 = BitmapFactory.Options()
        // Skips both Glide caches and prefers RGB_565 decoding, so each call reads the file
        // afresh.
        val requestOptions = Glide.with(BasicConfig.getInstance().appContext)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(path)

        var resizeWidth = 0
        var resizeHeight = 0
        if (width > 0) {
            FileInputStream(path).use { stream ->
                RGB_565.inJustDecodeBounds = true
                BitmapFactory.decodeStream(stream, null, RGB_565)
            }
            if (RGB_565.outHeight != 0 && RGB_565.outWidth != 0) {
                val ratio = RGB_565.outWidth.toFloat() / RGB_565.outHeight
                if (ratio >= 1 && RGB_565.outWidth > width) {
                    resizeWidth = width
                    resizeHeight = (width / ratio).toInt()
                } else if (ratio <= 1 && RGB_565.outHeight > width) {
                    resizeHeight = width
                    resizeWidth = (width * ratio).toInt()
                }

            }
        }
        try {
            val futureTarget = if (resizeWidth != 0 && resizeHeight != 0) requestOptions.submit(resizeWidth, resizeHeight) else requestOptions.submit()
            return futureTarget.get()
        } catch (e: Exception) {
        }

        // Any load failure ends here, and the caller then reports the processing as failed.
        return null
    }

    /**
     * Replaces any existing file and creates missing parent directories. A ".png" suffix in any
     * case selects PNG, and anything else selects JPEG; Android ignores the quality value for PNG.
     */
    private fun saveBitmap(bitmap: Bitmap, resultPath: String) {
        FileUtil.deleteFile(resultPath)
        FileUtil.createParentDirectoryIfNeeded(resultPath)
        if (resultPath.toLowerCase().endsWith(".png")) {
            BitmapUtils.saveBitmap(bitmap, resultPath, 98, Bitmap.CompressFormat.PNG)
        } else {
            BitmapUtils.saveBitmap(bitmap, resultPath, 98, Bitmap.CompressFormat.JPEG)
        }
    }

    /**
     * Reads only the source dimensions and reports true when either differs from the template's
     * size. For example, a 720x1280 photo for a 720x1280 template returns false. A template
     * without positive dimensions yields 0x0 from scaleImageSize, so any readable image counts as
     * needing scaling.
     */
    fun needScaleImage(path: String, inputBean: InputBean): Boolean {
        var outputWidth: Float = 0f
        var outputHeight: Float = 0f
        var bitmapOptions = BitmapFactory.Options()
        FileInputStream(path).use { stream ->
            // check need scale image
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeStream(stream as InputStream?, null, bitmapOptions)
        }
        val size = scaleImageSize(inputBean)
        outputWidth = size.first
        outputHeight = size.second
        return outputWidth.toInt() != bitmapOptions.outWidth || outputHeight.toInt() != bitmapOptions.outHeight
    }

    /**
     * Returns the template's width and height as floats only when both are positive, otherwise (0,
     * 0).
     */
    fun scaleImageSize(inputBean: InputBean): Pair<Float, Float> {
        var outputWidth: Float = 0f
        var outputHeight: Float = 0f
        if (inputBean.width > 0 && inputBean!!.height > 0) {
            outputWidth = inputBean!!.width.toFloat()
            outputHeight = inputBean!!.height.toFloat()
        }
        return Pair(outputWidth, outputHeight)
    }

    /**
     * Makes the overlay visible before the fade and slide-in start so they can render; the rotated
     * triangle marks the list as open.
     */
    private fun showFolderLayout() {
        mFolderLayout!!.visibility = View.VISIBLE
        mFolderBgView!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rs_alpha_in))
        mFolderRv!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rs_slide_in_from_top))
        mFolderTriangleView!!.rotation = 180f
    }

    /**
     * Both animations share one listener, and whichever ends first sets GONE. Until then the
     * overlay stays VISIBLE, so isFolderLayoutShowing still reports true while it animates out.
     */
    private fun hideFolderLayout() {
        val listener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                mFolderLayout!!.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {}

        }
        AnimationUtils.loadAnimation(this, R.anim.rs_alpha_out).apply {
            setAnimationListener(listener)
            mFolderBgView!!.startAnimation(this)
        }
        AnimationUtils.loadAnimation(this, R.anim.rs_slide_out_to_top).apply {
            setAnimationListener(listener)
            mFolderRv!!.startAnimation(this)
        }
        mFolderTriangleView!!.rotation = 0f
    }

    /**
     * Used by the header toggle and by onBackPressed.
     */
    private fun isFolderLayoutShowing(): Boolean {
        return mFolderLayout?.visibility == View.VISIBLE
    }

    /**
     * Presenter callback with the album folders, where element 0 is shown by default. It ignores
     * an empty result, and once a folder has been chosen it also ignores an empty "com.media.all"
     * first folder. A reload whose first folder matches the current selection is skipped so the
     * grid is not reset. Otherwise it shows folder 0, copies its resources into localResourceList,
     * and refreshes the folder list while keeping the current selection.
     */
    override fun showData(folders: List<LocalResourceFolder>?) {
        if (folders.isNullOrEmpty()) {
            Logger.i("ThemePhotoActivity", "error setData, because folder.size || folder.resource.size is empty")
            return
        }
        val currentSelectFolder = mFolderAdapter!!.getSelectedFolder()
        if (currentSelectFolder != null && folders[0].path == "com.media.all" && folders[0].resourceList.size == 0) {
            Logger.i("ThemePhotoActivity", "error setData, com.media.all is empty ")
            return
        }

        if (currentSelectFolder != null && currentSelectFolder.path == folders[0].path) {
            return
        }

        if (!folders.isNullOrEmpty()) {
            showData(folderName = folders[0].name, data = folders[0].resourceList)
            localResourceList.clear()
            localResourceList.addAll(folders[0].resourceList)
            mFolderAdapter!!.setData(folders, currentSelectFolder)
        }
    }

    /**
     * Answers the presenter's view contract with Activity.isDestroyed.
     */
    override fun isDestroy(): Boolean {
        return isDestroyed
    }

    /**
     * Back first closes an open folder overlay and only otherwise leaves the activity.
     */
    override fun onBackPressed() {
        if (isFolderLayoutShowing()) {
            hideFolderLayout()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Mutable holder for the chosen image, its selected flag and its source type;
     * addSelectedResource overwrites all three on each accepted pick.
     */
    inner class ImageItem {
        private var image: LocalResource? = null
        private var selected = false
        private var type = ImageFromType.FROM_LOCAL

        fun getImage(): LocalResource? {
            return image
        }

        fun setImage(image: LocalResource?) {
            this.image = image
        }

        fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        fun setType(type: ImageFromType) {
            this.type = type
        }
    }

    /**
     * Nested rather than inner, so InstanceFactory can create it reflectively without an activity;
     * the error message in initAlbumView says it needs a public no-argument constructor. It loads
     * through the IImageService registered with Axis, and shows nothing if no such service is
     * found.
     */
    class ImageSelectorLoader : ImageLoader {
        override fun displayImage(ths: Context, path: String, imageView: ImageView) {
            val imageService = Axis.getService(IImageService::class.java)
            imageService?.universalLoadUrl(path, imageView, 0, -1)
        }
    }
}
