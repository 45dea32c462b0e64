/*
 * Hosts the search screen: a title bar with an edit field, and a tab layout bound to a view pager
 * of result pages. Android creates the binding in onCreateView, then onViewCreated takes the
 * activity-scoped SearchViewModel and sets up the title bar, the pager, the tab styling and the
 * LiveData observers, in that order. A query from the search button or from a SearchRequestEvent
 * goes through performSearch into SearchViewModel.search. Results and status codes come back
 * through that view model's LiveData and are pushed into whichever page fragment is current. The
 * view model's showResult flag decides whether back hides the results or closes the activity.
 */
package gs.template.list.home.search

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.InheritedTabLayout
import android.support.design.widget.TabLayout
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.binding.SearchMainFragmentBinding
import gs.template.util.keyboard.SoftKeyBoardUtils
import gs.template.util.toast.ToastUtil
import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.NetworkUtils

/**
 * 搜索页
 */
class SearchMainFragment : BaseFragment() {
    /**
     * Set in onCreateView; every use goes through safe calls because the view may not exist yet.
     */
    private var binding: SearchMainFragmentBinding? = null

    /**
     * Both colours share the same RGB, but the unselected one has alpha 0x99 instead of 0xFF, so
     * unselected tab titles are drawn partly transparent.
     */
    private val unSelectedTabTextColor = Color.parseColor("#991C1C1C")
    private val selectedTabTextColor = Color.parseColor("#FF1C1C1C")

    private var viewPagerAdapter: SearchMainViewPagerAdapter? = null

    private var editChangeListener: SearchEditTitleBarLayout.SearchEditListener? = null
    /**
     * Taken from the activity in onViewCreated, so it is shared with anything else scoped to the
     * same activity and outlives this fragment's view.
     */
    private var viewModel: SearchViewModel? = null

    companion object {
        const val TAG = "SearchMainFragment"
    }

    /**
     * Only inflates the layout; the view model and listeners are attached in onViewCreated once
     * the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initDataBinding(inflater, container, savedInstanceState)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.apply {
            // Scoped to the hosting activity, not this fragment; with no activity the fragment
            // throws rather than running without a view model.
            viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
            binding?.viewModel = viewModel
        } ?: throw NullPointerException()

        // Order matters: initCustomTab needs the tabs that setupWithViewPager creates in
        // initAdapter, because getTabAt(0) returns null on an empty tab layout.
        initView()
        initAdapter()
        initCustomTab(binding?.tabLayout)
        initObserve()
    }

    private fun initView() {
        editChangeListener = object : SearchEditTitleBarLayout.SearchEditListener {
            override fun onBackClicked() {
                // While results are shown, back returns to the empty search state instead of
                // leaving; otherwise it closes the activity. Both paths clear the view model and
                // hide the keyboard.
                if (viewModel?.showResult?.value == true) {
                    viewModel?.showResult?.value = false
                    clearContent()
                } else {
                    activity?.finish()
                    clearContent()
                }
            }

            override fun onTextChangedAt(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextBeforeEdit(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextEdited(s: Editable?) {
                val text = s.toString()
                // Blank or whitespace-only text hides the delete-keyword button; nothing in this
                // listener shows it again.
                if (TextUtils.isEmpty(text.trim())) {
                    binding?.titleBar?.getDeleteKeywordBtn()?.visibility = View.GONE
                }
            }

            override fun onClearClicked() {
                clearContent()
            }
        }

        binding?.titleBar?.apply titleBar@{
            getSearchEdit()?.apply {
                setHint(R.string.search_edit_hit)
                isCursorVisible = false
                setOnKeyListener(SearchKeyListener(this@titleBar, this@SearchMainFragment))
                setOnClickListener(SearchClickListener(this@titleBar, this@SearchMainFragment))
            }
            getSearchBtn()?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    performSearch()
                }
            })
            setSearchEditChangeListener(editChangeListener)
        }
    }

    /**
     * Resets the shared view model and hides the keyboard; both the back and the clear callbacks
     * use it.
     */
    private fun clearContent() {
        viewModel?.clear()
        SoftKeyBoardUtils.hideSoftKeyboard(context, binding?.titleBar?.getSearchEdit())
    }

    private fun initDataBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        binding = SearchMainFragmentBinding.inflate(inflater, container, false)
        // Lets LiveData bound in the layout update the views while this fragment is active.
        binding?.lifecycleOwner = this
    }

    private fun initAdapter() {
        viewPagerAdapter = SearchMainViewPagerAdapter(childFragmentManager)
        binding?.viewPager?.adapter = viewPagerAdapter
        // Keeps up to three pages on each side of the current one alive, so the pages at indices 0
        // to 3 used below are not recreated when the user switches tabs.
        binding?.viewPager?.offscreenPageLimit = 3
        binding?.tabLayout?.setupWithViewPager(binding?.viewPager)
        // setupWithViewPager already keeps the pager and the tabs in step; this extra listener
        // only restyles the custom tab titles.
        binding?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    onTabSelectedChange(binding?.tabLayout, tab.getPosition())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun initObserve() {
        // Fires when the shared result list changes. The list itself only supplies the end flag;
        // the rows come from the current page's own view model, along with whether that page's
        // last request was a load-more.
        viewModel?.materialResult?.observe(this, object : Observer<ArrayList<MaterialResult>?> {
            override fun onChanged(t: ArrayList<MaterialResult>?) {
                if (t != null) {
                    val currentIndex = viewPagerAdapter?.getCurrentFragment()
                    if (currentIndex != null) {
                        //表示之前是否是加载更多
                        val isLoadMore = currentIndex.viewModel?.getLastMaterialIsLoadMore()
                                ?: false
                        // An empty list counts as the end, so the adapter stops asking for more
                        // rows.
                        val isEnd = t.firstOrNull()?.isEnd() ?: true

                        showResult(currentIndex, isLoadMore, currentIndex.viewModel?.getLastMaterialList()
                                ?: ArrayList(), isEnd, currentIndex.viewModel?.searchResultCode?.value)
                    }
                }
            }
        })
        // Each non-null code may bring up the failure view and always dismisses the loading
        // dialog.
        viewModel?.searchResultCode?.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if (t != null) {
                    val curPageFragment = (viewPagerAdapter?.getCurrentFragment() as SearchBaseFragment<MaterialItem, BaseViewHolder>?)
                    showFailureResult(curPageFragment, t)
                    dismissLoadingDialog()
                }
            }
        })
        // A change of activeType moves the pager to the matching tab.
        viewModel?.activeType?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                switchTab(t)
            }

        })
    }

    /**
     * Shows status 2 only when the page has no rows and the code is 2, which is the value
     * performSearch posts when there is no network; rows already on screen stay visible.
     */
    private fun <T, K : BaseViewHolder> showFailureResult(search: SearchBaseFragment<T, K>?, searchResultCode: Int) {
        search?.apply {
            if (adapter?.getData()?.isEmpty() == true && searchResultCode == 2) {
                showStatus(2, false)
            }
        }
    }

    /**
     * A load-more appends rows and a fresh search replaces them. Example: isLoadMore false, isEnd
     * true, an empty list and code null give setNewData(empty), loadMoreEnd, status 0, a scroll to
     * the top, and showResult set to true.
     */
    private fun <T, K : BaseViewHolder> showResult(fragment: SearchBaseFragment<T, K>, isLoadMore: Boolean, t: MutableList<T>?, isEnd: Boolean, searchResultCode: Int?) {
        dismissLoadingDialog()
        if (isLoadMore) {
            fragment.adapter?.addData(t)
        } else {
            fragment.adapter?.setNewData(t)
        }
        if (isEnd) {
            fragment.adapter?.loadMoreEnd(true)
        } else {
            fragment.adapter?.loadMoreComplete()
        }

        // Empty data with any code other than 0 or -1, null included, shows status 0. Code -1
        // resets the page's search data instead, whatever rows it holds.
        if (fragment.adapter?.getData()?.isEmpty() == true && (searchResultCode == null || searchResultCode != 0) && (searchResultCode == null || searchResultCode != -1)) {
            fragment.showStatus(0, isLoadMore)
        } else if (searchResultCode != null && searchResultCode == -1) {
            fragment.resetSearchData()
        }
        // Only a fresh search scrolls back to the first row; a load-more keeps the user's
        // position.
        if (!isLoadMore) {
            fragment.recyclerView?.scrollToPosition(0)
        }
        // Sets the shared flag once, so that back hides the results before it closes the screen.
        if (viewModel?.showResult?.value == false) {
            viewModel?.showResult?.value = true
        }
    }

    @MessageBinding
    fun search(event: SearchRequestEvent) {
        performSearch()
    }

    /**
     * Checks the trimmed text, then either warns about empty input, reports the lack of network
     * through the view model, or starts the search.
     */
    fun performSearch() {
        binding?.titleBar?.getSearchEdit()?.isCursorVisible = false
        val searchContent = binding?.titleBar?.getSearchEdit()?.text.toString()
        val text = searchContent.trim()
        Logger.i(TAG, "search Text = $text")
        // Blank input clears the field and shows a toast instead of searching.
        if (TextUtils.isEmpty(text) || text.matches("\\s+".toRegex())) {
            binding?.titleBar?.getSearchEdit()?.setText("")
            ToastUtil.showToast(R.string.search_content_cannot_empty)
        } else if (!NetworkUtils.isNetworkAvailable(AppGlobals.appContext)) {
            ToastUtil.showToast(R.string.str_null_network, 0)
            viewModel?.showResult?.value = true
            viewModel?.searchResultCode?.value = 2
            SoftKeyBoardUtils.hideSoftKeyboard(context, binding?.titleBar?.getSearchEdit())
        } else {
            viewModel?.search(text)
            activity?.let {
                // The loading dialog is shown only while the activity is alive and the fragment is
                // attached; the observers dismiss it when results or a code arrive.
                if (!it.isDestroyed && !it.isFinishing && !isDetached) {
                    showLoadingDialog(true)
                }
            }
            SoftKeyBoardUtils.hideSoftKeyboard(context, binding?.titleBar?.getSearchEdit())
        }
    }

    override fun onPause() {
        super.onPause()
        SoftKeyBoardUtils.hideSoftKeyboard(context, binding?.titleBar?.getSearchEdit())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.titleBar?.detachTextWatcher()
    }

    /**
     * Only tab 0 gets a custom view here, styled as selected because the pager starts on page 0;
     * onTabSelectedChange skips tabs without one.
     */
    private fun initCustomTab(tabLayout: InheritedTabLayout?) {
        if (tabLayout == null ||
                context == null) {
            return
        }
        val tabModel0 = CustomCommunityTabView(context ?: throw NullPointerException())
        val template = getString(R.string.search_tab_template)
        tabModel0.setTitleText(template)
        tabModel0.setTitleTextColor(selectedTabTextColor)
        tabModel0.setTitleTextBold(true)
        tabModel0.setRedDotVisible(View.GONE)
        val tab0: TabLayout.Tab? = tabLayout.getTabAt(0)
        tab0?.setCustomView(tabModel0)
    }

    /**
     * Maps a type key to a page: challenge 3, video 2, user 1, material 0. Null or unknown keys go
     * to page 0, and an index at or past the adapter's page count is ignored.
     */
    private fun switchTab(searchKey: String?) {
        if (!isAdded) {
            return
        }
        val tabIndex = when (searchKey) {
            "challenge" -> 3
            "video" -> 2
            "user" -> 1
            "material" -> 0
            else -> {
                0
            }
        }
        if (tabIndex < 0) {
            return
        }
        if (tabIndex >= (viewPagerAdapter?.getCount() ?: 0)) {
            return
        }
        // Jumps without animation; the tab layout then reports the selection, and
        // onTabSelectedChange restyles the titles.
        binding?.viewPager?.setCurrentItem(tabIndex, false)
    }

    /**
     * Makes the title at the given position bold in the selected colour and the other three plain
     * in the unselected colour. The safe casts skip tabs without a CustomCommunityTabView, and
     * positions outside 0 to 3 change nothing.
     */
    private fun onTabSelectedChange(tabLayout: InheritedTabLayout?, position: Int) {
        if (tabLayout == null) {
            return
        }
        val tab0 = tabLayout.getTabAt(0)
        val tab1 = tabLayout.getTabAt(1)
        val tab2 = tabLayout.getTabAt(2)
        val tab3 = tabLayout.getTabAt(3)
        val tabModel0 = tab0?.getCustomView() as? CustomCommunityTabView
        val tabModel1 = tab1?.getCustomView() as? CustomCommunityTabView
        val tabModel2 = tab2?.getCustomView() as? CustomCommunityTabView
        val tabModel3 = tab3?.getCustomView() as? CustomCommunityTabView
        when (position) {
            0 -> {
                tabModel0?.setTitleTextColor(selectedTabTextColor)
                tabModel0?.setTitleTextBold(true)
                tabModel1?.setTitleTextColor(unSelectedTabTextColor)
                tabModel1?.setTitleTextBold(false)
                tabModel2?.setTitleTextColor(unSelectedTabTextColor)
                tabModel2?.setTitleTextBold(false)
                tabModel3?.setTitleTextColor(unSelectedTabTextColor)
                tabModel3?.setTitleTextBold(false)
            }
            1 -> {
                tabModel0?.setTitleTextColor(unSelectedTabTextColor)
                tabModel0?.setTitleTextBold(false)
                tabModel1?.setTitleTextColor(selectedTabTextColor)
                tabModel1?.setTitleTextBold(true)
                tabModel2?.setTitleTextColor(unSelectedTabTextColor)
                tabModel2?.setTitleTextBold(false)
                tabModel3?.setTitleTextColor(unSelectedTabTextColor)
                tabModel3?.setTitleTextBold(false)
            }
            2 -> {
                tabModel0?.setTitleTextColor(unSelectedTabTextColor)
                tabModel0?.setTitleTextBold(false)
                tabModel1?.setTitleTextColor(unSelectedTabTextColor)
                tabModel1?.setTitleTextBold(false)
                tabModel2?.setTitleTextColor(selectedTabTextColor)
                tabModel2?.setTitleTextBold(true)
                tabModel3?.setTitleTextColor(unSelectedTabTextColor)
                tabModel3?.setTitleTextBold(false)
            }
            3 -> {
                tabModel0?.setTitleTextColor(unSelectedTabTextColor)
                tabModel0?.setTitleTextBold(false)
                tabModel1?.setTitleTextColor(unSelectedTabTextColor)
                tabModel1?.setTitleTextBold(false)
                tabModel2?.setTitleTextColor(unSelectedTabTextColor)
                tabModel2?.setTitleTextBold(false)
                tabModel3?.setTitleTextColor(selectedTabTextColor)
                tabModel3?.setTitleTextBold(true)
            }
        }
    }

    /**
     * Forwards successful results that carry data to every child fragment, so the page that
     * started the request can handle them; cancelled results and results without data stop here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (childFragmentManager.getFragments() != null && childFragmentManager.getFragments().isNotEmpty()) {
                    for (fragment in childFragmentManager.getFragments()) {
                        fragment?.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }
}
