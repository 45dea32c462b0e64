/*
 * Shows one tab of material items in a two-column staggered grid with pull-to-refresh, paging and
 * media preloading. newInstance puts an optional preloaded MaterialData, a type string and a from
 * code into the arguments. onViewCreated then builds the view model, the views, the argument
 * handling and the observers, in that order. Items either come straight from the arguments, where
 * they are shown and cached, or arrive from the view model through materialListLd, which appends a
 * next page or replaces everything with a first page plus headers. Scroll callbacks and the
 * user-visible hint decide when to load more, refresh, and preload covers and videos near the
 * viewport, while bus messages drive a memory readout and an exit dialog.
 */
package gs.template.list.home

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.Observable
import android.databinding.ObservableField
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Priority
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import gs.template.common.calendar.ApplicationWillExit
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.edit.videoeditor.dialog.popupwindow.HomeStickyDialog
import gs.template.edit.videoeditor.event.MemoryShowEvent
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.pojo.MaterialResolver
import gs.template.edit.videoeditor.pojo.ReportInfo
import gs.template.edit.videoeditor.util.MaterialItemConverter
import gs.template.list.R
import gs.template.list.binding.FragmentHomeMaterialSubNewBinding
import gs.template.list.home.databean.MaterialRequestBean
import gs.template.list.home.widget.MaterialHeaderView
import gs.template.list.materialresources.pojo.MaterialData
import gs.template.list.player.SmallVideoPrepareManager
import gs.template.list.widget.VideoPreviewView
import gs.template.util.BasicConfig
import gs.template.util.DensityUtils
import gs.template.util.NetworkUtils
import gs.template.util.ScreenUtils
import gs.template.util.image.IImageService
import gs.template.util.log.MLog
import gs.template.util.permission.RequestPermissionHelper
import tv.athena.util.pref.CommonPref
import gs.template.util.recyclerview.GridItemDecoration
import gs.template.util.share.VideoBasicInfoDto
import gs.template.util.widget.ConfirmDialog
import gs.template.util.widget.SimpleFragmentActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import mt.service.billing.IBillingProxyService

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals

/**
 * Open so a subclass can override initAdapter and supply its own adapter; everything else works on
 * the adapter through mMaterialAdapter.
 */
open class HomeMaterialSubNewFragment : BaseFragment() {
    private var fragmentPermissHelper: RequestPermissionHelper? = null
    private var categoryHeaderView: View? = null
    private var lastScrollY: Int = 0
    /**
     * Cached result of getCalcHeight; 0 means it has not been computed yet.
     */
    private var calcHeight: Int = 0
    var dataBinding: FragmentHomeMaterialSubNewBinding? = null
    private var player: VideoPreviewView? = null
    /**
     * Set when the tab became visible before onCreateView had built the binding, so that refresh
     * could not happen then; initArgument checks it and retries.
     */
    private var onCreateLatterThanUserVisible = false
    var mMaterialSubViewModel: HomeMaterialSubViewModel? = null
    private var headerView: MaterialHeaderView? = null
    /**
     * First-span position at the last autoLoadMore evaluation, so scrolling within the same row
     * does not fire repeated page requests.
     */
    private var firstVisiblePosition: Int = 0
    /**
     * Assigned only in initView from the arguments; null means there was no preloaded data and the
     * tab must fetch its own.
     */
    private var materialData: MaterialData? = null
    var mMaterialAdapter: HomeMaterialSubRecyclerAdapter? = null
    private var itemDecoration: GridItemDecoration? = null
    private var staggeredGridLayoutManager: StaggeredGridLayoutManager? = null
    /**
     * Inflated placeholder root; null before the first inflate and again after
     * hideLayoutPlaceHolder hides it.
     */
    private var layoutPlaceHolderViewRoot: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = FragmentHomeMaterialSubNewBinding.inflate(inflater, container, false)
        // Created here, before initView, because initView hands it to the adapter.
        fragmentPermissHelper = RequestPermissionHelper(this)
        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d(TAG, "onViewCreated materialType:${arguments?.getString(EXTRA_MATERIAL_TYPE)}")
        // Order matters: the view model must exist before initArgument sets its fields, and
        // initView must run before initArgument because it reads materialData and creates the
        // adapter that initArgument fills.
        initViewModel()
        initView()
        initArgument()
        initObserver()
    }

    private fun initViewModel() {
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        mMaterialSubViewModel =
                ViewModelProviders.of(this).get(HomeMaterialSubViewModel::class.java)
        dataBinding?.setViewModel(mMaterialSubViewModel)
    }


    @SuppressLint("CheckResult")
    private fun initArgument() {
        // from falls back to 0 without arguments; the adapter only gets -1 when the view model
        // itself is null.
        mMaterialSubViewModel?.from = arguments?.getInt(EXTRA_FROM) ?: 0
        mMaterialAdapter?.mFrom = mMaterialSubViewModel?.from ?: -1
        Logger.d(TAG, "initArgument ${arguments?.getString(EXTRA_MATERIAL_TYPE)}, materialList: $materialData")
        // Preloaded path: items passed in the arguments are shown immediately without a network
        // request.
        if (null != materialData && null != materialData?.list) {
            hideLayoutPlaceHolder()
            mMaterialAdapter?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
            mMaterialAdapter?.addList(materialData!!.list!!)
            // Advances the view model's page counter once; the isFirstPage guard stops a second
            // run of this block from advancing it again.
            if (mMaterialSubViewModel?.isFirstPage != true) mMaterialSubViewModel!!.page += 1
            mMaterialSubViewModel?.isFirstPage = true

            // Copies the list and position data into a fresh request bean so the preloaded page
            // can be written to the cache in the same shape as a fetched one.
            val requestBean = MaterialRequestBean()
            requestBean.data = MaterialData()
            requestBean.data?.list = materialData!!.list
            requestBean.data?.activePositions = materialData!!.activePositions
            requestBean.data?.collectionPositions = materialData!!.collectionPositions

            // Preloads once now and once 600 ms later; before the grid is laid out,
            // lastVisibleItemPosition returns NO_POSITION and the first call does nothing, so the
            // delayed call covers that case.
            dataBinding?.materialRecyclerView?.postDelayed({
                preloadVideoBackground()
            }, 600)
            preloadVideoBackground()

            /* 把结果存储到缓存里面 */
            if ("type_holder" != arguments?.getString(EXTRA_MATERIAL_TYPE)) {
                // Skipped for the "type_holder" type; the write runs on the io scheduler and its
                // result is ignored by the empty subscriber.
                mMaterialSubViewModel?.saveToCache(
                        requestBean,
                        MaterialRequestBean::class.java,
                        "getMaterialListV2"
                )?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())?.subscribe { }
            }
        }

        mMaterialSubViewModel?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
        // When visibility arrived before the view existed, the earlier autoRefresh in
        // setUserVisibleHint ran against a null view model, so it is repeated here if there are
        // still no items and no first page.
        if (onCreateLatterThanUserVisible) {
            val listSize = materialData?.list?.size ?: 0
            if (0 == listSize && mMaterialSubViewModel?.firstPageDateExist?.get() == false) {
                autoRefresh()
                return
            }
        }

        // Any preloaded MaterialData, even one whose list is null, suppresses the automatic first
        // fetch.
        if (null != materialData) {
            return
        }

        autoRefresh()
    }

    private fun initView() {
        // as? gives null when the extra is missing or of another type, which selects the fetching
        // path.
        materialData = arguments?.getSerializable(EXTRA_MATERIAL) as? MaterialData
        // Two vertical spans; autoLoadMore and preloadCoverBackground size their position arrays
        // as 2 to match, and the first/last helpers use spanCount.
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        dataBinding?.materialRecyclerView?.setLayoutManager(staggeredGridLayoutManager)
        // 8dp gaps between cells and on the left and right edges, none at the top and bottom.
        itemDecoration = GridItemDecoration(DensityUtils.dip2px(8f))
        itemDecoration?.setShowTopBottomEdge(false) // 不显示上下边距
        itemDecoration?.setShowLeftRightEdge(true)
        dataBinding?.materialRecyclerView?.addItemDecoration(itemDecoration!!)
        initAdapter()
        mMaterialAdapter?.setFragmentPermissHelper(fragmentPermissHelper)
        // Starts with no headers; the first-page observer raises it when header views are added so
        // the decoration skips them.
        itemDecoration?.setHeaderCount(0)
        // The adapter receives whatever player was set through attachPlayer before this runs; a
        // later attachPlayer call updates only the field.
        mMaterialAdapter?.attachPlayer(player)
        dataBinding?.materialRecyclerView?.setAdapter(mMaterialAdapter)
        dataBinding?.reloadView?.setStatus(2)
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps the latest dy only while the list can still scroll up; once the top is
                // reached it becomes 0, which isScrollTop relies on.
                lastScrollY = if (recyclerView.canScrollVertically(-1)) dy else 0

                // Only downward scrolls of more than one pixel check for loading more.
                if (dy > 1) {
                    autoLoadMore()
                }
                scrollStatistics()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Preloads covers and videos once scrolling stops, and drops pending video
                // preloads as soon as the user starts dragging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadCoverBackground()
                    preloadVideoBackground()
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SmallVideoPrepareManager.getInstance()
                            .cancelPreload()
                }
            }
        }
        dataBinding?.materialRecyclerView?.addOnScrollListener(scrollListener!!)

        dataBinding?.materialRecyclerView?.let { HomeStickyDialog.listenScrollGesture(it) }

        // Pull-to-refresh and the reload button both go through getFirstPage, while the load-more
        // gesture calls getMaterialList for the next page.
        dataBinding?.refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mMaterialSubViewModel?.getFirstPage()
            }
        })
        dataBinding?.refreshLayout?.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                mMaterialSubViewModel?.getMaterialList()
            }
        })
        dataBinding?.reloadView?.setOuterOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mMaterialSubViewModel?.getFirstPage()
            }
        })

        // Placeholder shows only when nothing was preloaded; initArgument or the first list result
        // hides it.
        if (null == materialData) {
            showLayoutPlaceHolder()
        }

    }

    /**
     * Must assign mMaterialAdapter, because initView configures and attaches it right after this
     * call.
     */
    open fun initAdapter() {
        mMaterialAdapter = HomeMaterialSubRecyclerAdapter(activity)
    }

    private fun initObserver() {
        // Clears earlier observers first so a recreated view does not leave two observers handling
        // each result.
        mMaterialSubViewModel?.materialListLd?.removeObservers(this)
        mMaterialSubViewModel?.materialListLd?.observe(this, object : Observer<MaterialData> {
            override fun onChanged(materialData: MaterialData?) {

                Logger.d(TAG, "materialListLd: $materialData, page: ${mMaterialSubViewModel?.page}")
                // A null result stops both the refresh and load-more spinners and removes the
                // placeholder without touching the list.
                if (null == materialData) {
                    dataBinding?.refreshLayout?.finishRefresh()
                    dataBinding?.refreshLayout?.finishLoadmore()
                    hideLayoutPlaceHolder()
                    return
                }


                mMaterialAdapter?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
                // isDefaultType false means a following page, which is appended; true means a
                // first page, which replaces the list and rebuilds headers; null matches neither
                // branch and only covers are preloaded.
                val destroyAd = mMaterialSubViewModel?.isDefaultType == false
                if (destroyAd) {
                    hideLayoutPlaceHolder()
                    mMaterialAdapter?.addList(materialData.list ?: ArrayList())
                    // isLastPage switches the footer to its no-more-data state so further
                    // load-more gestures stop.
                    if (mMaterialSubViewModel?.isLastPage == true) {
                        dataBinding?.refreshLayout?.finishLoadmoreWithNoMoreData()
                    } else {
                        dataBinding?.refreshLayout?.finishLoadmore()
                    }
                } else if (true == mMaterialSubViewModel?.isDefaultType) {
                    Logger.i(TAG, "firstPage===")

                    hideLayoutPlaceHolder()

                    var headerCount = 0
                    // The header view is created once and reused; with no header data all header
                    // views are removed and the field is cleared so the next header result builds
                    // a new one.
                    if (materialData.hasHeader()) {
                        headerCount++
                        if (null == headerView) {
                            headerView = MaterialHeaderView(context)
                            mMaterialAdapter?.setHeaderView(headerView)
                        }
                        headerView?.setData(materialData)
                    } else {
                        headerView = null
                        mMaterialAdapter?.removeAllHeaderView()

                    }

                    // Example: header data present and a category header set gives headerCount 2,
                    // so the decoration treats the first two adapter positions as headers.
                    if (null != categoryHeaderView) {
                        headerCount++
                        mMaterialAdapter?.addHeaderView(categoryHeaderView)
                    }
                    itemDecoration?.setHeaderCount(headerCount)

                    mMaterialAdapter?.replaceList(materialData.list ?: ArrayList())
                    dataBinding?.refreshLayout?.finishRefresh()
                    preloadVideoBackground()
                }
                preloadCoverBackground()

            }
        })
        // The previous callback is removed before a new one is added, so repeated initObserver
        // calls never register two callbacks on the same field.
        firstLoadSuccessCallback?.let { mMaterialSubViewModel?.firstLoadSuccessOf?.removeOnPropertyChangedCallback(it) }
        firstLoadSuccessCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, i: Int) {
                // The cast assumes the view model exposes firstLoadSuccessOf as an
                // ObservableField.
                val field = sender as ObservableField<*>
                Logger.d(TAG, "firstLoadSuccessOf ${field.get()}")
                // The no-data icon hides only when the value is exactly true; false or null shows
                // it.
                dataBinding?.noDataIcon?.visibility = if (field.get() == true) View.GONE else View.VISIBLE
            }
        }
        mMaterialSubViewModel?.firstLoadSuccessOf?.addOnPropertyChangedCallback(firstLoadSuccessCallback!!)

        firstPageErrorCallback?.let { mMaterialSubViewModel?.firstPageDateError?.removeOnPropertyChangedCallback(it) }
        firstPageErrorCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, i: Int) {
                val field = sender as ObservableField<*>
                Logger.d(TAG, "firstPageDateError ${field.get()}")
                // The reload view shows only when the error flag is exactly true.
                dataBinding?.reloadView?.visibility = if (field.get() == true) View.VISIBLE else View.GONE
            }
        }
        mMaterialSubViewModel?.firstPageDateError?.addOnPropertyChangedCallback(firstPageErrorCallback!!)

        // Skipped when the billing service is not available; once a purchase is reported, every
        // item is rebound so purchase-dependent content refreshes.
        Axis.getService(IBillingProxyService::class.java)
                ?.getIsPurchasedLiveData()?.observe(this,
                        object : Observer<Boolean> {
                            override fun onChanged(t: Boolean?) {
                                Logger.w(TAG, "isPurchased = ${t ?: false}")
                                if (t == true) {
                                    mMaterialAdapter?.notifyDataSetChanged()
                                }
                            }
                        })

    }

    /**
     * Can run before the view exists; then the view model is still null and autoRefresh has no
     * effect, which is why onCreateLatterThanUserVisible is recorded for initArgument.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        Logger.d(TAG, "setUserVisibleHint $isVisibleToUser, ${arguments?.getString(EXTRA_MATERIAL_TYPE)}")

        if (isVisibleToUser) {
            val listSize = materialData?.list?.size ?: 0
            // Refreshes only when there are no preloaded items and the view model reports no first
            // page, so switching back to a filled tab does not refetch.
            if (0 == listSize && mMaterialSubViewModel?.firstPageDateExist?.get() == false) {
                autoRefresh()
            }
        }

        if (isVisibleToUser && dataBinding == null) {
            onCreateLatterThanUserVisible = true
        }

        if (isVisibleToUser) {
            // Marks the start of this tab's exposure period.
            startExposureTime = System.currentTimeMillis()
        }

        // Mirrored into isVisibleHint for reportWhenPausing and recordTimeWhenResuming; the player
        // is detached whenever the tab is hidden.
        isVisibleHint = isVisibleToUser
        if (!isVisibleToUser) {
            player?.detach()
        }
    }

    /**
     * Only logs, and only while this tab is the visible one.
     */
    fun reportWhenPausing() {
        if (isVisibleHint) {
            Logger.d(TAG, "onPause and visible tab: ${arguments?.getString(EXTRA_MATERIAL_TYPE)}")
        }
    }

    /**
     * Restarts the exposure time only for the visible tab.
     */
    fun recordTimeWhenResuming() {
        if (isVisibleHint) {
            Logger.d(TAG, "onResume and visible tab: ${arguments?.getString(EXTRA_MATERIAL_TYPE)}")
            startExposureTime = System.currentTimeMillis()
        }
    }

    /**
     * Resets the page to 1 and fetches through getMaterialList, unlike pull-to-refresh, which uses
     * getFirstPage.
     */
    public fun autoRefresh() {
        mMaterialSubViewModel?.page = 1
        mMaterialSubViewModel?.getMaterialList()
    }

    /**
     * Requests the next page when few items remain below the top of the viewport. Example: 40
     * items, first visible 30, threshold 12 gives 40 - 30 = 10 < 12, so it loads; at 20 it gives
     * 20, so it does not.
     */
    public fun autoLoadMore() {
        var firstVisiblePositions = intArrayOf(0, 0)
        staggeredGridLayoutManager?.findFirstVisibleItemPositions(firstVisiblePositions)
        // Same first position as the last check means the same row, so nothing is requested again.
        if (firstVisiblePosition == firstVisiblePositions[0]) {
            return
        }
        // Either span reporting NO_POSITION, which is negative, or an empty adapter skips the
        // check.
        if (firstVisiblePositions[0] >= 0 && firstVisiblePositions[1] >= 0
                && (mMaterialAdapter?.itemListSize ?: 0) > 0
        ) {
            firstVisiblePosition = firstVisiblePositions.get(0)

            if ((mMaterialAdapter?.itemListSize ?: 0) - firstVisiblePosition < (mMaterialSubViewModel?.remainingItemThreshold
                            ?: 12)
            ) {
                Logger.i(TAG, "autoLoadMore firstVisiblePositions =$firstVisiblePosition")
                mMaterialSubViewModel?.getMaterialList()
            }

        }
    }

    /**
     * Maximum number of covers fetched ahead of the viewport per pass.
     */
    private val PRELOAD_SIZE = 4
    /**
     * Preloads cover images for up to PRELOAD_SIZE items after the bottom-most visible one, only
     * while the fragment is added, laid out and visible.
     */
    private fun preloadCoverBackground() {
        if (!isAdded) {
            MLog.debug("HomeMaterialFragment", "skip preload url:$userVisibleHint")
            return
        }
        if (dataBinding?.materialRecyclerView == null || !userVisibleHint) {
            MLog.debug("HomeMaterialFragment", "skip preload url:$userVisibleHint")
            return
        }
        val imageService = Axis.getService(IImageService::class.java)
        var firstVisiblePositions = intArrayOf(0, 0)
        // Despite the variable name these are the last visible positions; the larger of the two
        // spans is the bottom-most laid-out item.
        staggeredGridLayoutManager?.findLastVisibleItemPositions(firstVisiblePositions)
        var position = Math.max(firstVisiblePositions.get(0), firstVisiblePositions.get(1))
        if (position == NO_POSITION) {
            // 无效
            return
        }
        // Converts the adapter position to a data index by removing headers; a visible header only
        // yields -1, so preloading starts at index 0.
        position = Math.max(-1, position - (mMaterialAdapter?.getHeaderLayoutCount() ?: 0))
        if (mMaterialAdapter?.getData() != null) {
            val remain: Int =
                    (mMaterialAdapter?.getData()?.size ?: 0) -
                            position - 1
            // Example: last visible 13, one header gives index 12; with 14 items remain is 1, so
            // only index 13 is preloaded. With remain 0 or less nothing is fetched.
            val preloadCount = Math.min(remain, PRELOAD_SIZE)
            val visibleItems: MutableList<MaterialItem>? = mMaterialAdapter?.getData()?.subList(
                    Math.min(position + 1, mMaterialAdapter?.getData()?.size ?: 0),
                    Math.min(position + preloadCount + 1, mMaterialAdapter?.getData()?.size ?: 0)
            )
            // 不预加载超过PRELOAD_SIZE个数的
            if (preloadCount > 0 && visibleItems != null) {
                for (item: MaterialItem in visibleItems) {
                    if (imageService != null) {
                        // Items without biImg pass an empty URL; others pass the image resolved
                        // for the computed cell height.
                        imageService.universalPreload(
                                activity!!,
                                if (TextUtils.isEmpty(item.biImg)) "" else
                                    item.getMultPreImg(MaterialResolver(getCalcHeight())),
                                null,
                                Priority.NORMAL,
                                3
                        )
                        MLog.debug("HomeMaterialFragment", "preload url:%s", item.biImg)
                    }
                }
            }
        }
    }

    /**
     * Copy of the latest visibility hint for the pause and resume hooks.
     */
    private var isVisibleHint = false

    /**
     * Hands the visible items' videos to the shared preload manager, only on Wi-Fi and only while
     * this fragment is added, laid out and visible.
     */
    private fun preloadVideoBackground() {
        Logger.i(TAG, " preloadVideoBackground===")
        if (!NetworkUtils.isWifi(AppGlobals.getAppContext())) {
            return
        }
        if (!isAdded) {
            return
        }
        if (dataBinding?.materialRecyclerView == null || !userVisibleHint) {
            return
        }
        // Takes the smallest first position and the largest last position across both spans,
        // covering every visible cell.
        var realStart = firstVisibleItemPosition()

        var realEnd: Int = lastVisibleItemPosition()
        Logger.i(TAG, "preload video begin $realStart $realEnd")
        val headerViewCount = mMaterialAdapter?.getHeaderLayoutCount() ?: 0
        if (realEnd != NO_POSITION && mMaterialAdapter?.getData() != null) {
            val validHeaderCount = Math.max(0, headerViewCount)
            // Example: first 1, last 6, one header gives data range 0..5, six items, if the list
            // holds more than 6.
            realStart = Math.max(0, realStart - validHeaderCount)

            realEnd -= validHeaderCount

            Logger.i(TAG,
                    "preload video=== $realStart $realEnd " +
                            "${dataBinding?.materialRecyclerView?.childCount}"
            )
            var subList: MutableList<MaterialItem>? = null
            // A range of a single item, or one reaching past the data, is skipped.
            if (realEnd > realStart && mMaterialAdapter?.getData()?.size!! > realEnd) {
                subList = mMaterialAdapter?.getData()?.subList(realStart, realEnd + 1)
                var preloadVideos = ArrayList<VideoBasicInfoDto>()
                Logger.i(TAG, "preload video=== sublist=${subList?.size}")
                // Items the converter cannot turn into a DTO are dropped; the rest get the video
                // URL resolved for the computed cell height.
                subList?.forEach { item ->
                    MaterialItemConverter.toVideoBasicInfoDto(item)?.let { dto ->
                        dto.resUrl = item.getMultPreVideo(MaterialResolver(getCalcHeight()))
                        preloadVideos.add(dto)
                    }
                }
                if (preloadVideos.size > 0) {
                    Logger.i(TAG, "preload video size==" + preloadVideos.size)
                    SmallVideoPrepareManager.getInstance()
                            .preload(dataBinding?.materialRecyclerView!!, preloadVideos)
                }
            }

        }
    }

    /**
     * Jumps to the first item when there are items, then starts the refresh layout's refresh,
     * which reaches getFirstPage through the onRefresh listener, and dismisses the sticky dialog.
     */
    fun scrollToTop() {
        if (mMaterialAdapter?.getData()?.size ?: 0 > 0) {
            dataBinding?.materialRecyclerView?.scrollToPosition(0)
        }
        dataBinding?.refreshLayout?.autoRefresh()
        HomeStickyDialog.sendDismissEvent()

    }

    /**
     * 是否在顶部
     */
    fun isScrollTop(): Boolean {
        // lastScrollY holds the last scroll delta, not an offset. It is 0 before any scroll, after
        // resetScrollToTop and whenever a scroll ends at the top.
        return lastScrollY == 0
    }

    /**
     * 清空滑动状态,清空后isScrollTop() = true
     */
    fun resetScrollToTop() {
        // Does nothing on an empty list, leaving lastScrollY unchanged.
        if (mMaterialAdapter?.getData()?.size ?: 0 > 0) {
            dataBinding?.materialRecyclerView?.scrollToPosition(0)
            lastScrollY = 0
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops preview playback.
        player?.detach()
    }

    private fun showLayoutPlaceHolder() {
        if (layoutPlaceHolderViewRoot == null) {
            // Inflates the stub only while no root is held.
            layoutPlaceHolderViewRoot = dataBinding?.placeholderLayout?.viewStub?.inflate()
        }
    }

    private fun hideLayoutPlaceHolder() {
        val thisForLambda: View? = layoutPlaceHolderViewRoot
        thisForLambda?.let {
            // Hides the placeholder and drops the reference, only when it is not already gone.
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
                layoutPlaceHolderViewRoot = null
            }
        }
    }

    companion object {
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_MATERIAL = "extra_material"
        const val EXTRA_MATERIAL_TYPE = "extra_material_type"
        const val TAG = "HomeMaterialSubFragment"

        /**
         * The preloaded data, which may be null, is stored as Serializable and read back in
         * initView; type may be null.
         */
        fun newInstance(
                data: MaterialData?,
                type: String?,
                from: Int
        ): HomeMaterialSubNewFragment {
            val arguments = Bundle()
            arguments.putSerializable(EXTRA_MATERIAL, data)
            arguments.putString(EXTRA_MATERIAL_TYPE, type)
            arguments.putInt(EXTRA_FROM, from)
            val fragment = HomeMaterialSubNewFragment()
            fragment.setArguments(arguments)
            return fragment
        }
    }

    private val NO_POSITION = RecyclerView.NO_POSITION
    /**
     * -1 until the tab first becomes visible.
     */
    private var startExposureTime: Long = -1

    private fun scrollStatistics() {
        var realStart = firstVisibleItemPosition()

        var realEnd: Int = lastVisibleItemPosition()

        var reportMap = HashMap<String, ReportInfo>()
        if (realStart < 0 || realEnd < 0) {
            return
        }
        val headerViewCount = mMaterialAdapter?.getHeaderLayoutCount() ?: 0
        realStart = Math.max(0, realStart - headerViewCount)

        realEnd -= headerViewCount
        Logger.i(TAG,
                "=== start " +
                        "postion=== $headerViewCount $realStart $realEnd ${mMaterialAdapter?.getData()?.size}"
        )
        if (realStart < 0 || realEnd < 0) {
            return
        }
        if (reportMap.size > 0) {
            HomeMainTaskManager.getInstance().reportEvents(reportMap)
        }
    }

    /**
     * Smallest first-visible position across spans; throws if called before initView created the
     * layout manager. An empty span contributes NO_POSITION, which then wins as the minimum.
     */
    private fun firstVisibleItemPosition(): Int {
        val lp = staggeredGridLayoutManager
                ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        val firstPositions =
                IntArray(lp.spanCount)
        lp.findFirstVisibleItemPositions(firstPositions)
        return findMinFirstPositions(firstPositions)
    }

    /**
     * Expects a non-empty array, which spanCount of 2 guarantees.
     */
    private fun findMinFirstPositions(firstPositions: IntArray): Int {
        var min = firstPositions[0]
        for (firstPosition in firstPositions) {
            if (firstPosition < min) {
                min = firstPosition
            }
        }
        return min
    }

    /**
     * Largest last-visible position across spans. Example: [7, 8] gives 8.
     */
    private fun lastVisibleItemPosition(): Int {
        val lp = staggeredGridLayoutManager
                ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
        val lastPositions =
                IntArray(lp.spanCount)
        lp.findLastVisibleItemPositions(lastPositions)
        return findMaxLastPosition(lastPositions)
    }

    private fun findMaxLastPosition(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (lastPosition in lastPositions) {
            if (lastPosition >= max) {
                max = lastPosition
            }
        }
        return max
    }

    /**
     * Kept so onDestroy can tell whether initView ran.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Kept so initObserver can remove its previous callbacks before adding new ones.
     */
    private var firstLoadSuccessCallback: Observable.OnPropertyChangedCallback? = null
    private var firstPageErrorCallback: Observable.OnPropertyChangedCallback? = null

    /**
     * Shows memory figures only when the "enable_show_memory_switch" preference is on; otherwise
     * the status text is hidden.
     */
    @MessageBinding
    public fun onShowMemoryEvent(event: MemoryShowEvent) {
        Logger.d(TAG, "onShowMemoryEvent ")
        if (CommonPref.instance().getBoolean("enable_show_memory_switch", false)) {
            dataBinding?.statusText?.visibility = View.VISIBLE
            dataBinding?.statusText?.text = "avaiable: ${event.getAvailableMemory()}M / total: ${event.getTotalMemory()}G"
        } else {
            dataBinding?.statusText?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The task manager is cleared only when initView ran and installed the scroll listener.
        if (scrollListener != null) {
            HomeMainTaskManager.getInstance().clear()
        }
        mMaterialAdapter?.detachPlayer()
    }

    /**
     * Must be called before the view is created for the adapter to receive the player; onPause and
     * setUserVisibleHint use the field directly.
     */
    fun attachPlayer(player: VideoPreviewView?) {
        this.player = player
    }

    public override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to the helper that the adapter uses for its permission requests.
        fragmentPermissHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Computed once from the real screen width and cached. Example: width 1080 gives 1080 × 0.47 ×
     * 1.776 ≈ 901.5, truncated to 901.
     */
    private fun getCalcHeight(): Int {
        if (calcHeight > 0) {
            Logger.d(TAG, "getCalcHeight=== $calcHeight")
            return calcHeight
        }
        val screenWidth = ScreenUtils.getScreenRealWidth(
                BasicConfig.getInstance().getAppContext()
        )
        calcHeight = (screenWidth * 0.47 * 1.776f).toInt()
        return calcHeight
    }

    /**
     * Shows a full-screen dialog that cannot be dismissed by an outside touch. Confirm opens a
     * HomeMaterialUnMakeFragment for "TOMORROW" that shares this fragment's player. Cancel moves
     * the task to the back and ends the process with status 1.
     */
    @MessageBinding
    public fun applicationWillExit(event: ApplicationWillExit) {

        ConfirmDialog.Builder()
                .title(context?.getString(R.string.material_more_tips))
                .cancelText(context?.getString(R.string.i_want_exit))
                .confirmText(context?.getString(R.string.yes))
                .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                    override fun onConfirm() {
                        SimpleFragmentActivity.launch(
                                activity!!.applicationContext,
                                HomeMaterialUnMakeFragment.newInstance(
                                        null,
                                        "TOMORROW",
                                        0
                                ).apply {
                                    attachPlayer(this@HomeMaterialSubNewFragment.player)
                                },
                                getString(R.string.material_coming)
                        )
                    }
                })
                .cancelListener(object : ConfirmDialog.Builder.CancelListener {
                    override fun onCancel() {
                        activity?.moveTaskToBack(true)
                        System.exit(1)
                    }
                })
                .canceledOnTouchOutside(false)
                .showFullScreen(true)
                .build().show(activity)


    }
}
