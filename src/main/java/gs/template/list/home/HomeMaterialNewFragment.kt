/*
 * Runs the home material screen: a tab layout bound to a ViewPager whose pages are sub-fragments
 * built by HomeMaterialViewPagerAdapter from data loaded by HomeMaterialViewModel. onViewCreated
 * wires up the view model and builds a placeholder adapter with blank tabs. It also starts tab
 * loading and registers observers. When real tab data arrives, the adapter's contents are replaced
 * and the remembered or default tab is selected. One VideoPreviewView is created here and handed
 * to the adapter, then paused, resumed or detached as the fragment is hidden, shown or destroyed.
 * Background server-country queries share one CompositeDisposable, which is disposed in onDestroy.
 */
package gs.template.list.home

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.ObservableField
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.common.servercountry.ServerCountryParam
import gs.template.common.servercountry.ServerCountryRepository
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.binding.FragmentHomeMaterialNewBinding
import gs.template.list.home.databean.MaterialCateTabView
import gs.template.list.home.databean.MaterialTabData
import gs.template.list.home.servercountry.LocationInfo
import gs.template.list.materialresources.pojo.MaterialData
import gs.template.list.widget.VideoPreviewView
import gs.template.router.IMainFragment
import gs.template.util.CommonUtils
import gs.template.util.RuntimeContext
import gs.template.util.TelephonyUtils
import gs.template.util.http.HttpParamHelper
import gs.template.util.pref.SharedPrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.Logger
import tv.athena.util.DimensUtils
import java.util.concurrent.TimeUnit

/**
 * Through IMainFragment this class also answers back presses, and both back-press methods look
 * only at the first page's scroll position.
 */
class HomeMaterialNewFragment : BaseFragment(), IMainFragment {

    companion object

    /**
     * Readable from outside but set only in initViewModel, so it stays null until onViewCreated
     * has run.
     */
    var mHomeMaterialViewModel: HomeMaterialViewModel? = null
        private set
    private var mHomeMaterialPagerAdapter: HomeMaterialViewPagerAdapter? = null
    /**
     * A single preview player shared by all pages: it is created in installPlayer, passed to each
     * new adapter by initPagerAdapter, detached when the fragment is hidden, and released in
     * onDestroy.
     */
    private var player: VideoPreviewView? = null

    /**
     * Null before onCreateView; later uses go through safe calls, except updateTabTitle, which
     * checks for null first.
     */
    var homeMaterialBinding: FragmentHomeMaterialNewBinding? = null
        private set
    private var titleAdapter: MaterialCategoryTitleAdapter? = null

    /**
     * Holds a tab type string, not an index; getSelectTab maps it to the first tab with that type,
     * and a null value means the adapter's default tab is used.
     */
    val mSelectTabData: MutableLiveData<String> = MutableLiveData()   //用于记录当前选中的Tab

    /**
     * Holds the delayed server-country timer and the query, so dispose in onDestroy cancels both;
     * anything added after disposal is disposed immediately.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val selectedTabTextColor: Int = Color.parseColor("#991C1C1C")
    private val unSelectedTabTextColor: Int = Color.parseColor("#FF1C1C1C")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.i("HomeMaterialFragment", "onCreateView, savedInstanceState: $savedInstanceState")
        // Setting lifecycleOwner lets LiveData bound in the layout update the views while this
        // fragment is active.
        homeMaterialBinding = FragmentHomeMaterialNewBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = this@HomeMaterialNewFragment
        }
        return homeMaterialBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.i("HomeMaterialFragment", "onViewCreated, savedInstanceState: $savedInstanceState")
        super.onViewCreated(view, savedInstanceState)
        // initViewModel must run first because every later step reads mHomeMaterialViewModel;
        // initView creates the player before initHolderData's adapter attaches it.
        initViewModel()
        initView()
        initData()
        initObserver()
        // Installs the placeholder adapter now; LiveData delivers to the observers registered
        // above only once the fragment is started, so real tab data normally reaches the
        // existing-adapter branch and replaces the placeholders.
        initHolderData()
        judgeTemplateListExposure()
    }

    /**
     *  判断模板列表页面是否曝光过，没有则记录
     * */
    private fun judgeTemplateListExposure() {
        // Comparing with != true also treats a null result as not yet recorded; the flag is only
        // ever set to true here, never cleared.
        if (SharedPrefUtils.getBoolean(R.string.pref_key_template_list_exposure, false) != true) {
            SharedPrefUtils.put(R.string.pref_key_template_list_exposure, true)
        }
    }

    private fun initViewModel() {
        mHomeMaterialViewModel = ViewModelProviders.of(this).get(HomeMaterialViewModel::class.java)
        homeMaterialBinding?.viewModel = mHomeMaterialViewModel

    }

    private fun initData() {
        if ("BIUGOLITE" == "BIUGOLITE") {    //按渠道加载分类
            mHomeMaterialViewModel?.loadLiteTabData()
        } else {
            mHomeMaterialViewModel?.loadTabData()
        }

        // Falls back to -1 when there are no arguments or the extra_from key is absent.
        mHomeMaterialViewModel?.setFrom(arguments?.getInt("extra_from", -1) ?: -1)

        // 未获取到服务器国家时立即查询，否则延迟5秒后查询
        if (CommonUtils.isServerCountryEmpty()) {
            queryServerCountry()
        } else {
            // The timer emits once after 5 seconds, and the query then starts on the main thread;
            // disposing before that cancels it, and timer errors are only logged.
            compositeDisposable.add(Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<Long> {
                        override fun accept(timer: Long) {
                            queryServerCountry()
                        }
                    }, Consumer<Throwable> {
                        Logger.d("HomeMaterialFragment", "server country timer error: ${it.message}")
                    }))
        }
    }

    private fun queryServerCountry() {
        // The request combines the SIM operator, the SIM country and the system country with a
        // freshly built LocationInfo; here the result is only logged.
        val simOperator = TelephonyUtils.getSimOperator(RuntimeContext.getApplicationContext())
        val simCountry = TelephonyUtils.getSimCountry(RuntimeContext.getApplicationContext())
        val sysCountry = HttpParamHelper.getSysCountry()
        val param = ServerCountryParam(simOperator,
                simCountry,
                sysCountry,
                LocationInfo())
        compositeDisposable.add(ServerCountryRepository.getCountryCode(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("HomeMaterialFragment", "queryServerCountry result: $it")
                }, {
                    Logger.d("HomeMaterialFragment", "queryServerCountry error: ${it.message}")
                }))
    }

    private fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        homeMaterialBinding?.reloadView?.setStatus(2)

        homeMaterialBinding?.reloadView?.setOuterOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Retrying calls loadTabData, and its result comes back through the tabData
                // observer registered in initObserver.
                mHomeMaterialViewModel?.loadTabData()
            }
        })

        // Lets tab content draw into the tab layout's padding area.
        homeMaterialBinding?.homeTabLayout?.clipToPadding = false

        homeMaterialBinding?.moreButton?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ARouter.getInstance().build("/app/settingpath").navigation(activity)
            }
        })

        installPlayer()
    }

    private fun initHolderData() {
        // Marks placeholder mode as visible in the view model before the blank pages are built.
        mHomeMaterialViewModel?.holderVisible()?.set(true)

        //填充分类
        val holderList = mutableListOf<MaterialItem>();
        // The range 0..5 is inclusive and gives six empty items; the loop below adds three more
        // tabs after the first, four blank tabs in all, with only the first marked selected.
        for (i in 0..5) {
            holderList.add(MaterialItem())
        }
        val catList = mutableListOf<MaterialCateTabView>();
        catList.add(MaterialCateTabView("type_holder", "    ", true))
        for (i in 0..2) {
            catList.add(MaterialCateTabView("type_holder", "    ", false))
        }
        val holderData = MaterialData()
        holderData.list = holderList
        initPagerAdapter(catList, holderData, true)
    }

    @SuppressLint("CheckResult")
    fun initObserver() {
        //分类列表
        mHomeMaterialViewModel?.tabData()?.observe(this, object : Observer<MaterialTabData> {
            override fun onChanged(data: MaterialTabData?) {
                Logger.d("HomeMaterialFragment", "init tab ui, size: ${data?.categoryList?.size}")
                // Skips updates while the fragment is detached, since the adapter needs a fragment
                // manager and the indicator height needs a context.
                if (context == null || fragmentManager == null) {
                    return
                }
                // Null data with an adapter present clears the pages instead of rebuilding them;
                // null data with no adapter falls through and builds an adapter with null lists.
                if (data == null && mHomeMaterialPagerAdapter != null) {
                    mHomeMaterialPagerAdapter?.clearData()
                    return
                }
                if (mHomeMaterialPagerAdapter == null) {
                    initPagerAdapter(
                            data?.categoryList,
                            data?.materialListView,
                            false)
                    autoRefresh()
                } else {
                    // Reuses the existing adapter in place, so the ViewPager and TabLayout wiring
                    // done by initPagerAdapter stays valid.
                    mHomeMaterialPagerAdapter!!.setData(
                            data?.categoryList,
                            data?.materialListView
                    )

                    // Title items are built in categoryList order, so each tab title lines up with
                    // its page position.
                    titleAdapter?.setData(data?.categoryList?.map {
                        MaterialCategoryTitleAdapter.Item(
                                it.iconResID,
                                it.name,
                                it.animationDrawable
                        )
                    }?.toTypedArray()
                    )

                    setOffscreenPageLimit(1)

                    // Styles the default tab first; if setCurrentItem below moves to a different
                    // page, onPageSelected restyles the titles for that page.
                    updateTabTitle(mHomeMaterialPagerAdapter!!.getDefaultTabPosition())

                    homeMaterialBinding?.homeViewPager?.setCurrentItem(
                            when (mSelectTabData.value) {
                                null -> mHomeMaterialPagerAdapter?.getDefaultTabPosition() ?: 0
                                else -> getSelectTab()
                            },
                            false)

                    // Restores a visible yellow indicator 3 dp tall, which the placeholder setup
                    // had hidden with a height of 0.
                    homeMaterialBinding?.homeTabLayout?.setSelectedTabIndicatorColor(
                            Color.parseColor("#FFCC00"))

                    homeMaterialBinding?.homeTabLayout?.setSelectedTabIndicatorHeight(
                            DimensUtils.dip2px(3f, context!!).toInt())

                    // Scrolls whichever page is now current back to its top.
                    autoRefresh()
                }
            }
        })

        //  第一页是否有数据
        mHomeMaterialViewModel?.firstLoadSuccess()?.let {
            it.addOnPropertyChangedCallback(object : android.databinding.Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: android.databinding.Observable?, propertyId: Int) {
                    val field = sender as ObservableField<*>
                    Logger.d("HomeMaterialFragment", "firstLoadSuccessOf ${field.get()}")
                    // Any value other than true, including null, shows the no-data icon.
                    homeMaterialBinding?.noDataIconHome?.visibility = if (field.get() == true) View.GONE else View.VISIBLE
                }
            })
        }

        // 第一页请求是否错误
        mHomeMaterialViewModel?.firstPageDataError()?.let {
            it.addOnPropertyChangedCallback(object : android.databinding.Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: android.databinding.Observable?, propertyId: Int) {
                    val field = sender as ObservableField<*>
                    Logger.d("HomeMaterialFragment", "firstPageDateError ${field.get()}")
                    if (field.get() == true) {    // 清空数据源
                        mHomeMaterialPagerAdapter?.clearData()
                    }
                    // The reload view is shown exactly when the error flag is true; any other
                    // value hides it.
                    homeMaterialBinding?.reloadView?.visibility = if (field.get() == true) View.VISIBLE else View.GONE
                }
            })
        }

        // mSelectTabData
        mSelectTabData.observe(this, object : Observer<String> {
            override fun onChanged(data: String?) {
                if (mHomeMaterialPagerAdapter?.tabList != null) {
                    homeMaterialBinding?.homeViewPager?.setCurrentItem(getSelectTab(), true)
                }
            }

        })
    }


    /**
     * Builds a new adapter on childFragmentManager, so the pages are nested fragments owned by
     * this fragment, and points the ViewPager and TabLayout at it. With isPlaceHolder true, the
     * indicator is hidden (white, height 0) until real data restores it.
     */
    private fun initPagerAdapter(tabList: List<MaterialCateTabView>?, defaultMaterial: MaterialData?, isPlaceHolder: Boolean) {

        val fragmentManager = childFragmentManager
        // The tab list is copied into a mutable list, and the from value defaults to 0 when the
        // view model is missing.
        mHomeMaterialPagerAdapter = HomeMaterialViewPagerAdapter(fragmentManager, tabList?.toMutableList(), defaultMaterial, mHomeMaterialViewModel?.getFrom() ?: 0)

        mHomeMaterialPagerAdapter?.attachPlayer(player)
        homeMaterialBinding?.homeViewPager?.adapter = (mHomeMaterialPagerAdapter)
        if (isPlaceHolder) {
            homeMaterialBinding?.homeTabLayout?.setSelectedTabIndicatorColor(
                    Color.parseColor("#FFFFFF"))

            homeMaterialBinding?.homeTabLayout?.setSelectedTabIndicatorHeight(0)
        }

        // Must follow setting the adapter, so the tabs are built from the adapter's pages.
        homeMaterialBinding?.homeTabLayout?.setupWithViewPager(homeMaterialBinding?.homeViewPager)

        val onPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Logger.d("HomeMaterialFragment", "onPageScrollStateChanged state: $state")
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Logger.d("HomeMaterialFragment", "onPageScrolled position: $position, positionOffset: $positionOffset" +
                        "positionOffsetPixels: $positionOffsetPixels")
            }

            // Keeps the title styling in step with the page, whether the user swipes or code calls
            // setCurrentItem.
            override fun onPageSelected(position: Int) {
                updateTabTitle(position)
            }
        }
        homeMaterialBinding?.homeViewPager?.addOnPageChangeListener(onPageChangeListener)

        // 本地记录位置
        val position = when (mSelectTabData.value) {
            null -> mHomeMaterialPagerAdapter?.getDefaultTabPosition() ?: 0
            else -> getSelectTab()
        }
        homeMaterialBinding?.homeViewPager?.setCurrentItem(position, false)
    }

    private fun setOffscreenPageLimit(limit: Int) {
        homeMaterialBinding?.homeViewPager?.offscreenPageLimit = limit
    }

    /**
     * Starts true, so onPause and onResume leave the pages alone until onHiddenChanged(false) has
     * been received.
     */
    private var mIsHidden: Boolean = true
    override fun onPause() {
        super.onPause()
        Logger.d("HomeMaterialFragment", "onPause")
        if (!mIsHidden) {
            mHomeMaterialPagerAdapter?.pauseAll()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.d("HomeMaterialFragment", "onResume")
        if (!mIsHidden) {
            mHomeMaterialPagerAdapter?.resumeAll()
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.d("HomeMaterialFragment", "hidden: $hidden")
        mIsHidden = hidden
        // Hiding pauses the pages at once, while showing resumes them; mIsHidden is updated first
        // so that later onPause and onResume calls follow the new state.
        if (hidden) {
            mHomeMaterialPagerAdapter?.pauseAll()
        } else {
            mHomeMaterialPagerAdapter?.resumeAll()
        }

        if (hidden) {
            // Detaching on hide frees the shared preview player; showing the fragment again does
            // not reattach it here.
            player?.detach()
        }
    }

    /**
     * Returns the index of the first tab whose type equals mSelectTabData, or else 0. Example:
     * with tab types [a, b, b], the value b gives 1, while the value z, or having no tab list,
     * gives 0.
     */
    private fun getSelectTab(): Int {
        mHomeMaterialPagerAdapter?.tabList?.let { data ->
            for ((index, tab) in data.withIndex()) {
                if (tab.type == mSelectTabData.value) {
                    return index
                }
            }
        }
        return 0
    }

    /**
     * The selected tab gets bold 18 sp text and all others normal 14 sp text; tabs whose text view
     * is null are skipped.
     */
    private fun updateTabTitle(position: Int) {
        if (homeMaterialBinding == null) {
            return
        }
        val sansMedium = Typeface.create("sans-serif", Typeface.NORMAL)
        val sansBold = Typeface.create("sans-serif", Typeface.BOLD)

        for (i in 0 until homeMaterialBinding!!.homeTabLayout.tabCount) {
            val tabCustomView = homeMaterialBinding!!.homeTabLayout.getTabTextView(i)
            if (tabCustomView != null) {
                if (position == i) {
                    tabCustomView.setTypeface(sansBold)
                    tabCustomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                } else {
                    tabCustomView.setTypeface(sansMedium)
                    tabCustomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
            }
        }
    }

    fun autoRefresh() {
        // Uses the current ViewPager page, or page 0 when the binding or pager is missing; nothing
        // happens if the adapter has no fragment at that position.
        val homeMaterialSubFragment = mHomeMaterialPagerAdapter?.getFragment(homeMaterialBinding?.homeViewPager?.currentItem
                ?: 0)
        homeMaterialSubFragment?.scrollToTop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the player from the adapter before stopping it and dropping the reference.
        mHomeMaterialPagerAdapter?.detachPlayer()
        uninstallPlayer()
        // Cancels any pending country timer or query, so neither completes after the fragment is
        // gone.
        compositeDisposable.dispose()
    }

    private fun installPlayer() {
        // The non-null assertion on context relies on initView running from onViewCreated, while
        // the fragment is attached.
        player = VideoPreviewView(context!!)
    }

    private fun uninstallPlayer() {
        player?.stop()
        player?.detach()
        player = null
    }

    override fun onBackPressed() {
        // Always looks at page 0, not the current page, and scrolls it back to the top only when
        // it is not already there.
        val homeMaterialSubFragment = mHomeMaterialPagerAdapter?.getFragment(0)

        homeMaterialSubFragment?.apply {
            if (isScrollTop() == false) {
                resetScrollToTop()
            }
        }
    }

    override fun validBackPressed(): Boolean {
        val homeMaterialSubFragment = mHomeMaterialPagerAdapter?.getFragment(0)
        // True exactly when onBackPressed would act: page 0 exists and its isScrollTop result is
        // false.
        return homeMaterialSubFragment != null && homeMaterialSubFragment.isScrollTop() == false
    }
}
