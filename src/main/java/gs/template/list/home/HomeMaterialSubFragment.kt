/*
 * Shows one category of material items in a two-column staggered grid, either seeded from a
 * MaterialData passed in the fragment arguments or fetched through HomeMaterialSubViewModel.
 * onViewCreated runs the view model, view, argument and observer setup in a fixed order, because
 * initArgument uses the adapter built in initView and may start the first request whose result
 * initObserver handles. Results arrive on materialListLd and either append to the list (load more)
 * or replace it with header rows recounted (first page). When the grid settles and the page is
 * visible, covers just past the visible range are preloaded through the image service, and on
 * Wi-Fi the visible items' videos are prepared. setUserVisibleHint can arrive before the view
 * exists, so a flag lets initArgument make up for a refresh that could not run then.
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

import gs.template.common.calendar.ApplicationWillExit
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.edit.videoeditor.dialog.popupwindow.HomeStickyDialog
import gs.template.edit.videoeditor.event.MemoryShowEvent
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.pojo.MaterialResolver
import gs.template.edit.videoeditor.pojo.ReportInfo
import gs.template.edit.videoeditor.util.MaterialItemConverter
import gs.template.list.R
import gs.template.list.binding.HomeMaterialSubBinding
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

import kotlin.math.max

import mt.service.billing.IBillingProxyService

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger as KLog
import tv.athena.util.AppGlobals

/**
 * Open so a subclass can supply its own adapter through initAdapter while reusing the rest of the
 * setup.
 */
open class HomeMaterialSubFragment : BaseFragment() {

    private var permissionHelper: RequestPermissionHelper? = null
    private var categoryHeaderView: View? = null

    /**
     * Holds the vertical delta of the most recent scroll event, not an accumulated offset.
     */
    private var lastScrollY: Int = 0
    /**
     * Cache for getCalcHeight; 0 means the value has not been computed yet.
     */
    private var calcHeight: Int = 0

    /**
     * Preview view supplied from outside through attachPlayer; it is detached whenever the page is
     * hidden or paused.
     */
    private var player: VideoPreviewView? = null

    /**
     * Set when setUserVisibleHint(true) arrives while dataBinding is still null, so initArgument
     * can request the first page that could not be requested then.
     */
    private var onCreateLatterThanUserVisible = false

    var dataBinding: HomeMaterialSubBinding? = null
    var mMaterialSubViewModel: HomeMaterialSubViewModel? = null
    private var headerView: MaterialHeaderView? = null
    /**
     * First visible position of span 0 at the last autoLoadMore check, used to skip repeat checks
     * while the top row stays the same.
     */
    private var firstVisiblePosition = 0;

    /**
     * Seed list from the arguments; null means this page has to fetch its first page itself.
     */
    private var materialData: MaterialData? = null
    var mMaterialAdapter: HomeMaterialSubRecyclerAdapter? = null

    private var itemDecoration: GridItemDecoration? = null
    private var staggeredGridLayoutManager: StaggeredGridLayoutManager? = null
    private var layoutPlaceHolderViewRoot: View? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Both callbacks are kept so they can be removed from the view model's observable fields
     * before new ones are added when the view is rebuilt.
     */
    private var firstPageExistCallback: Observable.OnPropertyChangedCallback? = null
    private var firstPageErrorCallback: Observable.OnPropertyChangedCallback? = null

    private var isVisibleHint = false

    /**
     * Maximum number of covers preloaded after the last visible item.
     */
    private val PRELOAD_SIZE = 4

    /**
     * Same value the layout manager reports for a span that has no visible item.
     */
    private val NO_POSITION = -1

    /**
     * Time the page last became visible; stays -1 until it has been visible once.
     */
    private var startExposureTime: Long = -1

    /**
     * The permission helper is created here so that it exists when initView hands it to the
     * adapter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataBinding = HomeMaterialSubBinding.inflate(inflater, container, false)
        permissionHelper = RequestPermissionHelper(this)
        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.d(TAG, "onViewCreated materialType:${arguments?.getString(EXTRA_MATERIAL_TYPE)}")
        // Order matters: initView builds the adapter that initArgument fills, and initArgument may
        // start the request whose result initObserver receives.
        initViewModel()
        initView()
        initArgument()
        initObserver()

    }

    private fun initViewModel() {
        // Scoped to the fragment rather than its view, so page counters and first-page flags
        // survive a view rebuild.
        mMaterialSubViewModel = ViewModelProviders.of(this).get(HomeMaterialSubViewModel::class.java)
        dataBinding?.viewModel = mMaterialSubViewModel
    }

    /**
     * Copies the source from the arguments into the view model and the adapter. from defaults to 0
     * when absent, and the adapter gets -1 only when there is no view model. With a seed list, the
     * items are shown at once and cached, then the method decides whether a network request is
     * still needed.
     */
    @SuppressLint("CheckResult")
    private fun initArgument() {
        mMaterialSubViewModel?.from = arguments?.getInt(EXTRA_FROM) ?: 0
        mMaterialAdapter?.mFrom = mMaterialSubViewModel?.from ?: -1
        KLog.d(TAG, "initArgument ${arguments?.getString(EXTRA_MATERIAL_TYPE)}, materialList: $materialData")
        if (materialData?.list != null) {
            hideLayoutPlaceHolder()
            mMaterialAdapter?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
            mMaterialAdapter?.addList(materialData!!.list!!)
            // Counts the seed as a loaded page so the next getMaterialList asks for the following
            // one; the guard keeps a rebuilt view from advancing the page twice.
            if (mMaterialSubViewModel?.firstPageDateExist?.get() != true) mMaterialSubViewModel!!.page += 1
            mMaterialSubViewModel?.firstPageDateExist?.set(true)
            // Wraps the seed in the same shape as a response (list, activePositions,
            // collectionPositions) so it can be cached under the "getMaterialListV2" key.
            var requestBean = MaterialRequestBean().apply {
                var data = MaterialData()
                data.list = materialData!!.list
                data.activePositions = materialData!!.activePositions
                data.collectionPositions = materialData!!.collectionPositions
                this.data = data
            }
            // The immediate call may find no laid-out items; the call 600 ms later runs once the
            // grid has positions to read.
            dataBinding?.recyclerView?.postDelayed({
                preloadVideoBackground()
            }, 600)
            preloadVideoBackground()

            // Pages of type "type_holder" show their seed but are not written to the cache.
            if (arguments?.getString(EXTRA_MATERIAL_TYPE) != "type_holder") {
                KLog.d("zwbaaaa", "materialListScore: ${requestBean}")
                mMaterialSubViewModel
                        ?.saveToCache(requestBean, MaterialRequestBean::class.java,
                                "getMaterialListV2")
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe { }
            }

        }
        mMaterialSubViewModel?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
        // A visible page whose view arrived late refreshes only if it has no seed items and its
        // first load has not succeeded; a null firstLoadSuccessOf fails the == false check and
        // does nothing.
        if (onCreateLatterThanUserVisible) {
            if (materialData?.list?.size ?: 0 == 0) {
                if (mMaterialSubViewModel?.firstLoadSuccessOf?.get() == false) {
                    autoRefresh()
                    return;
                }
            }
        }
        // Any seed, even one with an empty list, suppresses the request here; only a page built
        // without a seed always fetches its first page.
        if (materialData != null) return

        autoRefresh()
    }

    /**
     * Configures a two-column vertical grid with 6dp gaps, side edges on and top/bottom edges off,
     * and a header count of 0 until a first page says otherwise. The adapter receives whatever
     * player was attached before the view was created; a later attachPlayer only updates the
     * fragment field.
     */
    private fun initView() {
        materialData = arguments?.getSerializable(EXTRA_MATERIAL) as? MaterialData
        staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        dataBinding?.recyclerView?.layoutManager = staggeredGridLayoutManager
        itemDecoration = GridItemDecoration(DensityUtils.dip2px(6f))
        itemDecoration?.setShowTopBottomEdge(false)
        itemDecoration?.setShowLeftRightEdge(true)
        dataBinding?.recyclerView?.addItemDecoration(itemDecoration!!)
        initAdapter()
        mMaterialAdapter?.setFragmentPermissHelper(permissionHelper)
        itemDecoration?.setHeaderCount(0)
        mMaterialAdapter?.attachPlayer(player)
        dataBinding?.recyclerView?.adapter = mMaterialAdapter
        dataBinding?.loadingView?.setStatus(2)

        // Scrolling down tries load-more and every scroll runs scrollStatistics; preloading waits
        // until the list is idle so it does not compete with a fling.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                this@HomeMaterialSubFragment.lastScrollY = dy
                // Positive dy means the user is moving toward later items; upward scrolls and 1px
                // jitters never trigger load-more.
                if (dy > 1) {
                    autoLoadMore()
                }
                scrollStatistics()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadCoverBackground()
                    preloadVideoBackground()
                }
            }
        }
        dataBinding?.recyclerView?.addOnScrollListener(scrollListener!!)

        dataBinding?.recyclerView?.let {
            HomeStickyDialog.listenScrollGesture(it)
        }
        // Pull-to-refresh and the retry tap on the loading view both ask for the first page, while
        // the load-more footer asks for the next one.
        dataBinding?.refreshLayout?.setOnRefreshListener { mMaterialSubViewModel?.getFirstPage() }
        dataBinding?.refreshLayout?.setOnLoadmoreListener { mMaterialSubViewModel?.getMaterialList() }
        dataBinding?.loadingView?.setOuterOnClickListener(View.OnClickListener {
            mMaterialSubViewModel?.getFirstPage()
        })
        // The placeholder shows only when there is no seed; it is hidden when the first result,
        // even a null one, arrives.
        if (materialData == null) {
            showLayoutPlaceHolder()
        }
    }

    /**
     * Runs inside initView before the adapter is configured, so an override must assign
     * mMaterialAdapter.
     */
    open fun initAdapter() {
        this.mMaterialAdapter = HomeMaterialSubRecyclerAdapter(activity)
    }

    private fun initObserver() {
        // The fragment outlives its view, so an observer from an earlier view is dropped first.
        mMaterialSubViewModel?.materialListLd?.removeObservers(this)
        mMaterialSubViewModel?.materialListLd
                ?.observe(this, object : Observer<MaterialData> {
                    // A null value means the request ended without data: both spinners stop and
                    // the placeholder goes. Otherwise isDefaultType picks append (false) or
                    // replace (true); when it is null, neither branch runs but covers are still
                    // preloaded.
                    override fun onChanged(materialData: MaterialData?) {
                        KLog.d(TAG, "materialListLd: $materialData, page: ${mMaterialSubViewModel?.page}")
                        if (materialData == null) {
                            dataBinding?.refreshLayout?.finishRefresh()
                            dataBinding?.refreshLayout?.finishLoadmore()
                            hideLayoutPlaceHolder()
                            return
                        }
                        // Counts header rows ahead of the first item for the item decoration. A
                        // material header plus a category header gives 2, a category header alone
                        // gives 0 then 1, and neither gives 0.
                        var startPosition = 1
                        mMaterialAdapter?.type = arguments?.getString(EXTRA_MATERIAL_TYPE)
                        if (mMaterialSubViewModel?.isDefaultType == false) {
                            hideLayoutPlaceHolder()
                            mMaterialAdapter?.addList(materialData.list ?: ArrayList())
                            // On the last page the footer is finished in its no-more-data state
                            // instead of a plain finish.
                            if (mMaterialSubViewModel?.isLastPage == true) {
                                dataBinding?.refreshLayout?.finishLoadmoreWithNoMoreData()
                            } else {
                                dataBinding?.refreshLayout?.finishLoadmore()
                            }

                        } else if (mMaterialSubViewModel?.isDefaultType == true) {
                            KLog.i(TAG, "firstPage===")
                            hideLayoutPlaceHolder()
                            if (materialData.hasHeader()) {
                                // The material header view is created once and reused across
                                // refreshes; only its data is replaced.
                                if (headerView == null) {
                                    headerView = MaterialHeaderView(context)
                                    mMaterialAdapter?.setHeaderView(headerView)
                                }
                                headerView?.setData(materialData)
                            } else {
                                startPosition = 0
                                // Clears every header row; the category header, when present, is
                                // added back just below.
                                mMaterialAdapter?.removeAllHeaderView()
                                headerView = null
                            }
                            if (categoryHeaderView != null) {
                                startPosition++
                                mMaterialAdapter?.addHeaderView(categoryHeaderView)
                            }
                            //记住Item偏移要放到mMaterialAdapter.addHeaderView(headerView)后边,否则getHeaderLayoutCount会不对
                            itemDecoration?.setHeaderCount(startPosition)
                            // The first page replaces the whole list, while the load-more branch
                            // above appends with addList.
                            mMaterialAdapter?.replaceList(materialData.list ?: ArrayList())
                            dataBinding?.refreshLayout?.finishRefresh()
                            // Videos are preloaded only after a first-page replace; covers are
                            // preloaded after any non-null result.
                            preloadVideoBackground()
                        }
                        preloadCoverBackground()
                    }
                })
        // The view model outlives the view, so without this removal each rebuild would add another
        // callback that still points at an old binding.
        firstPageExistCallback?.let { mMaterialSubViewModel?.firstPageDateExist?.removeOnPropertyChangedCallback(it) }
        firstPageExistCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                KLog.d(
                        TAG,
                        "firstLoadSuccessOf " + (sender as ObservableField<*>).get()
                )
                // A first page being present hides imageView; its absence shows it.
                if (sender.get() == true) {
                    dataBinding?.imageView?.visibility = View.GONE
                } else {
                    dataBinding?.imageView?.visibility = View.VISIBLE
                }
            }
        }
        mMaterialSubViewModel?.firstPageDateExist?.addOnPropertyChangedCallback(firstPageExistCallback!!)
        firstPageErrorCallback?.let { mMaterialSubViewModel?.firstPageDateError?.removeOnPropertyChangedCallback(it) }
        firstPageErrorCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                KLog.d(
                        TAG,
                        "firstPageDateError " + (sender as ObservableField<*>).get()
                )
                // A first-page error shows loadingView, and tapping it retries through the
                // listener set in initView.
                if (sender.get() == true) {
                    dataBinding?.loadingView?.visibility = View.VISIBLE
                } else {
                    dataBinding?.loadingView?.visibility = View.GONE
                }
            }
        }
        mMaterialSubViewModel?.firstPageDateError?.addOnPropertyChangedCallback(firstPageErrorCallback!!)
        // When no billing service is registered, no purchase observer is added.
        var billingProxyService = Axis.getService(IBillingProxyService::class.java)
        billingProxyService?.getIsPurchasedLiveData()?.observe(this, object : Observer<Boolean?> {
            override fun onChanged(isPurchased: Boolean?) {
                KLog.w(TAG, "isPurchased = ${isPurchased ?: false}")
                // Only a change to purchased rebinds all items; a false or null value leaves the
                // list as it is.
                if (isPurchased == true) {
                    mMaterialAdapter?.notifyDataSetChanged()
                }
            }

        })
    }

    /**
     * Before onViewCreated the view model is null, so the refresh check does nothing and the flag
     * below hands that work to initArgument. Each time the page becomes visible it records the
     * exposure start, and hiding it detaches the player.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        KLog.d(TAG, "setUserVisibleHint $isVisibleToUser, ${arguments?.getString(EXTRA_MATERIAL_TYPE)}")
        //可能会在fragment被创建之前就调用这个方法，此时viewmodel初始化，initview等方法还没有初始化
        if (isVisibleToUser) {
            if (materialData?.list?.size ?: 0 == 0) {
                if (mMaterialSubViewModel?.firstLoadSuccessOf?.get() == false) {
                    autoRefresh()
                }
            }
        }
        if (isVisibleToUser && dataBinding == null) {
            onCreateLatterThanUserVisible = true
        }
        if (isVisibleToUser) {
            startExposureTime = System.currentTimeMillis()
        }
        isVisibleHint = isVisibleToUser
        if (!isVisibleHint) {
            player?.detach()
        }
    }


    /**
     * Resets page to 1 before requesting, so getMaterialList fetches the first page again.
     */
    fun autoRefresh() {
        mMaterialSubViewModel?.page = 1
        mMaterialSubViewModel?.getMaterialList()
    }

    /**
     * Requests the next page once fewer than the threshold of items remain below the top row. With
     * 40 items, first visible position 30 and the default threshold of 12, 10 remain, so a request
     * is made. It returns early when the top row has not changed, when a span has no visible item
     * or when the list is empty.
     */
    fun autoLoadMore() {
        val areFirstVisiblePositions = IntArray(2)
        staggeredGridLayoutManager?.findFirstVisibleItemPositions(areFirstVisiblePositions)
        if (firstVisiblePosition == areFirstVisiblePositions[0]) return
        if (areFirstVisiblePositions[0] < 0 || areFirstVisiblePositions[1] < 0) return
        if ((mMaterialAdapter?.itemListSize ?: 0) <= 0) return
        // The position is recorded only after the early checks, so a skipped check leaves the
        // previous position in place.
        firstVisiblePosition = areFirstVisiblePositions[0]
        val remainingSize = (mMaterialAdapter?.itemListSize ?: 0) - firstVisiblePosition
        val mRemainingItemThreshold = mMaterialSubViewModel?.remainingItemThreshold ?: 12
        if (remainingSize < mRemainingItemThreshold) {
            KLog.i(
                    TAG,
                    "autoLoadMore firstVisiblePositions =" + firstVisiblePosition
            )
            mMaterialSubViewModel?.getMaterialList()
        }
    }

    /**
     * Preloads up to PRELOAD_SIZE covers after the last visible item, but only while the page is
     * added, has a view and is visible. With 1 header, last visible adapter position 10 and 20
     * items, vcount is 9, itemCount is min(10, 4) = 4 and items 10 to 13 are preloaded. With 12
     * items, itemCount is min(2, 4) = 2 and only items 10 and 11 are preloaded.
     */
    private fun preloadCoverBackground() {
        if (!isAdded ||
                dataBinding?.recyclerView == null ||
                !this.userVisibleHint
        ) {
            MLog.debug("HomeMaterialFragment", "skip preload url:" + this.userVisibleHint)
            return
        }
        val imgPreloadService = Axis.getService(IImageService::class.java)
        val lastVisiblePositions = IntArray(2)
        staggeredGridLayoutManager?.findLastVisibleItemPositions(lastVisiblePositions)
        // The furthest visible item across both columns sets where preloading starts.
        val lastVisiblePosition = Math.max(lastVisiblePositions[0], lastVisiblePositions[1])
        if (lastVisiblePosition != NO_POSITION) {
            // Data index of the last visible item; header rows are not in the data list.
            val vcount = max(NO_POSITION, lastVisiblePosition - (mMaterialAdapter?.headerLayoutCount ?: 0))

            val subList: List<MaterialItem>? = if (mMaterialAdapter?.data != null) {
                val lastCount = mMaterialAdapter?.data?.size ?: 0
                val itemCount = Math.min(lastCount - vcount - 1, PRELOAD_SIZE)
                mMaterialAdapter?.data?.subList(minOf((vcount + 1), mMaterialAdapter?.data?.size ?: 0), minOf(vcount + itemCount + 1, mMaterialAdapter?.data?.size
                        ?: 0))
            } else {
                null
            }
            val count = mMaterialAdapter?.data?.size?.minus(vcount)?.minus(1)
            // count is the number of items after the last visible one; when it is 0 nothing is
            // preloaded.
            if (count != null && count > 0 && subList != null) {
                for (item in subList) {
                    if (imgPreloadService != null) {
                        imgPreloadService.universalPreload(
                                activity!!, if (TextUtils.isEmpty(item.biImg)) "" else item.getMultPreImg(MaterialResolver(getCalcHeight())), null, Priority.NORMAL, 3
                        )
                        MLog.debug("HomeMaterialFragment", "preload url:%s", item.biImg)
                    }
                }
            }

        }
    }

    /**
     * Prepares videos for the visible data items, only on Wi-Fi and only while the page is added,
     * has a view and is visible. Adapter positions are turned into data indexes by subtracting
     * header rows: with 1 header, first 1 and last 6, start is 0, end is 5 and items 0 to 5
     * inclusive are prepared.
     */
    private fun preloadVideoBackground() {
        KLog.i(TAG, " preloadVideoBackground===")
        if (!NetworkUtils.isWifi(AppGlobals.getAppContext())) {
            return
        }
        if (!isAdded) {
            return
        }
        if (dataBinding?.recyclerView == null ||
                !this.userVisibleHint
        ) {
            return
        }
        val firstVisiblePosition = firstVisibleItemPosition
        val lastVisiblePosition = lastVisibleItemPosition
        KLog.i(
                TAG,
                "preload video begin $firstVisiblePosition $lastVisiblePosition"
        )
        val headerCount = mMaterialAdapter?.headerLayoutCount ?: 0
        if (lastVisiblePosition != NO_POSITION) {
            if (mMaterialAdapter?.data != null) {
                val headerOffset = max(0, headerCount)
                val start = max(0, firstVisiblePosition - headerOffset)
                val end = lastVisiblePosition - headerOffset
                KLog.i(TAG, "preload video=== $start $end ${dataBinding?.recyclerView?.childCount}")
                // Requires at least two visible items and a list long enough to contain end, so
                // subList(start, end + 1) stays in range.
                if (end > start && mMaterialAdapter?.data?.size!! > end) {
                    val subList: MutableList<MaterialItem>? = mMaterialAdapter?.data?.subList(start, end + 1)
                    val list = ArrayList<VideoBasicInfoDto?>()
                    KLog.i(
                            TAG,
                            "preload video=== sublist=${subList?.size}"
                    )
                    if (subList != null) {
                        for (material in subList) {
                            val videoBasicInfoDto = MaterialItemConverter.toVideoBasicInfoDto(material)
                            // Items that cannot be converted are skipped; each converted one gets
                            // a preview URL sized for getCalcHeight.
                            if (videoBasicInfoDto != null) {
                                videoBasicInfoDto.resUrl =
                                        (material.getMultPreVideo(MaterialResolver(getCalcHeight())))
                                list.add(videoBasicInfoDto)
                            }
                        }
                    }

                    if (list.size > 0) {
                        KLog.i(
                                TAG,
                                "preload video size==" + list.size
                        )
                        SmallVideoPrepareManager.prepareVideos(dataBinding?.recyclerView!!, list)
                    }
                }

            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Stops preview playback whenever the host pauses, as well as when the page is hidden.
        player?.detach()
    }


    /**
     * Inflates the ViewStub only while no placeholder root is held, so repeated calls do nothing.
     */
    private fun showLayoutPlaceHolder() {
        if (layoutPlaceHolderViewRoot == null) {
            val placeholderLayoutStub = dataBinding?.placeholderLayout?.viewStub
            layoutPlaceHolderViewRoot = placeholderLayoutStub?.inflate()
        }
    }

    /**
     * Hides the placeholder and drops the reference, but only if it was not already gone.
     */
    private fun hideLayoutPlaceHolder() {
        layoutPlaceHolderViewRoot?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
                layoutPlaceHolderViewRoot = null
            }
        }
    }

    /**
     * Maps the visible range to data indexes the same way preloadVideoBackground does, and reports
     * through HomeMainTaskManager only when the events map holds entries.
     */
    private fun scrollStatistics() {

        val firstVisiblePosition = this.firstVisibleItemPosition
        val lastVisiblePosition = this.lastVisibleItemPosition
        val events = java.util.HashMap<String, ReportInfo>()
        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            val headerCount = mMaterialAdapter?.headerLayoutCount ?: 0
            val start = max(0, firstVisiblePosition - headerCount)
            val end = lastVisiblePosition - headerCount

            KLog.i(
                    TAG,
                    "=== start postion=== $headerCount $start $end ${mMaterialAdapter?.data?.size}"
            )
            if (start >= 0 && end >= 0) {
                if (events.size > 0) {
                    HomeMainTaskManager.getInstance().reportEvents(events)
                }
            }
        }
    }

    /**
     * Smallest first-visible position across spans; throws if called before initView has created
     * the layout manager.
     */
    private val firstVisibleItemPosition: Int
        get() {
            val lm = staggeredGridLayoutManager
                    ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
            val firstPositions = IntArray(lm.spanCount)
            lm.findFirstVisibleItemPositions(firstPositions)
            return findMinFirstPositions(firstPositions)
        }

    /**
     * The smallest value wins, so -1 from an empty column is returned: [3, 4] gives 3 and [5, -1]
     * gives -1.
     */
    private fun findMinFirstPositions(firstPositions: IntArray): Int {
        var min = firstPositions[0]
        for (value in firstPositions) {
            if (value < min) {
                min = value
            }
        }
        return min
    }

    /**
     * Largest last-visible position across spans; it has the same precondition on the layout
     * manager.
     */
    private val lastVisibleItemPosition: Int
        get() {
            val lm = staggeredGridLayoutManager
                    ?: throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
            val lastPositions = IntArray(lm.spanCount)
            lm.findLastVisibleItemPositions(lastPositions)
            return findMaxLastPosition(lastPositions)
        }

    /**
     * Returns the largest value: [9, 10] gives 10, and -1 is returned only when every span is
     * empty.
     */
    private fun findMaxLastPosition(lastPositions: IntArray): Int {
        var max = lastPositions[0]
        for (value in lastPositions) {
            if (value >= max) {
                max = value
            }
        }
        return max
    }

    /**
     * The memory line is shown only when the "enable_show_memory_switch" preference is on;
     * otherwise the title is hidden.
     */
    @MessageBinding
    fun onShowMemoryEvent(event: MemoryShowEvent) {
        KLog.d(TAG, "onShowMemoryEvent ")
        val enable =
                CommonPref.instance().getBoolean("enable_show_memory_switch", false)
        if (enable) {
            dataBinding?.titleText?.visibility = View.VISIBLE
            dataBinding?.titleText?.text = "avaiable: ${event.getAvailableMemory()}M / total: ${event.getTotalMemory()}G"
        } else {
            dataBinding?.titleText?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // scrollListener is set only in initView, so the shared task manager is cleared only when
        // this page's view was set up.
        if (scrollListener != null) HomeMainTaskManager.getInstance().clear()
        mMaterialAdapter?.detachPlayer()
    }

    /**
     * Must be called before the view is created for the adapter to get the player, since initView
     * passes it on only once.
     */
    fun attachPlayer(videoPreviewView: VideoPreviewView?) {
        player = videoPreviewView
    }

    fun detachPlayer() {
        player = null
    }

    /**
     * Forwards results to the helper that the adapter uses, so permission requests started from
     * list items can finish.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Preview height derived from screen width: a 1080px screen gives 1080 × 0.47 = 507.6, times
     * 1.776 ≈ 901.5, which truncates to 901. The value is cached after the first positive result.
     */
    private fun getCalcHeight(): Int {
        if (calcHeight > 0) {
            KLog.d(TAG, "getCalcHeight=== $calcHeight")
            return calcHeight
        }
        val basicConfig = BasicConfig.getInstance()
        calcHeight = ((((ScreenUtils.getScreenRealWidth(basicConfig.getAppContext()).toDouble()) * 0.47) * 1.776f).toInt())
        return calcHeight
    }

    companion object {
        const val TAG = "HomeMaterialSubFragment"
        const val EXTRA_FROM = "extra_from"
        const val EXTRA_MATERIAL = "extra_material"
        const val EXTRA_MATERIAL_TYPE = "extra_material_type"

        /**
         * A null materialData makes the new page fetch its own first page, and a non-null one must
         * be Serializable to go into the Bundle.
         */
        fun newInstance(materialData: MaterialData?, type: String?, from: Int): HomeMaterialSubFragment {
            var args = Bundle()
            args.putSerializable(EXTRA_MATERIAL, materialData)
            args.putString(EXTRA_MATERIAL_TYPE, type)
            args.putInt(EXTRA_FROM, from)
            var fragment = HomeMaterialSubFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Asks for confirmation when the application is about to exit, and the dialog cannot be
     * dismissed by touching outside it. Confirming opens a page in a separate activity that shares
     * this player, while cancelling moves the task to the back and ends the process with status 1.
     */
    @MessageBinding
    fun applicationWillExit(event: ApplicationWillExit) {
        val string = context?.getString(R.string.material_more_tips)
        val string2 = context?.getString(R.string.i_want_exit)
        val string3 = context?.getString(R.string.yes)
        ConfirmDialog.Builder()
                .title(string)
                .cancelText(string2)
                .confirmText(string3)
                .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                    override fun onConfirm() {
                        // Builds that page with no seed, type "TOMORROW" and from 0.
                        var fragment = HomeMaterialUnMakeFragment.newInstance(null, "TOMORROW", 0)
                        fragment.attachPlayer(player)
                        SimpleFragmentActivity.launch(activity!!.applicationContext, fragment, getString(R.string.material_coming))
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

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
