/*
 * Base fragment for one search result tab. Subclasses supply the adapter, status view, list
 * styling, type string and empty-state text and image, and onViewCreated wires them into the
 * RecyclerView. Load-more requests go to the SearchViewModel shared across the activity, but only
 * while the tab is marked visible through setUserVisibleHint. The fragment subscribes to Sly in
 * onCreate and unsubscribes in onDestroy, and its two event handlers only log.
 */
package gs.template.list.home.search

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import gs.template.list.R
import gs.template.list.widget.MultiStatusView
import gs.template.util.DensityUtils

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

abstract class SearchBaseFragment<T, K : BaseViewHolder> : Fragment() {
    /**
     * Starts false, so load-more requests are ignored until a visibility hint of true arrives.
     */
    private var shouldLoadWhenVisible = false
    /**
     * Holds the latest visibility hint, starting at false.
     */
    private val visible2User = MutableLiveData<Boolean>().apply {
        value = false
    }
    @Nullable
    var recyclerView: RecyclerView? = null
        private set

    @Nullable
    var adapter: BaseQuickAdapter<T, K>? = null
        private set

    @Nullable
    var statusView: MultiStatusView? = null
        private set

    @Nullable
    var viewModel: SearchViewModel? = null
        private set

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with Sly.unSubscribe in onDestroy, so the fragment receives events between those
        // two calls.
        Sly.subscribe(this)
    }

    override fun onCreateView(
        @NotNull inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? = inflater
        .inflate(R.layout.search_fragment, container, false)

    @NotNull
    abstract fun createStatusView(): MultiStatusView

    @NotNull
    abstract fun createAdapter(): BaseQuickAdapter<T, K>

    abstract fun setRecyclerStyle(@NotNull recyclerView: RecyclerView)

    override fun onViewCreated(@NotNull view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The non-null assertion depends on onCreateView having returned the inflated
        // search_fragment layout.
        recyclerView = getView()!!.findViewById(R.id.recycler_view) as RecyclerView

        statusView = createStatusView().apply {
            // Converts 189 dp to pixels for bottom padding, which raises the status content within
            // the empty view.
            val dp189 = DensityUtils.dip2px(189f)
            setPadding(0, 0, 0, dp189)
        }
        adapter = createAdapter()
        // Shows the status view in place of the list whenever the adapter has no items.
        adapter?.setEmptyView(statusView)
        recyclerView?.let {
            it.adapter = adapter
            setRecyclerStyle(it)
        }

        // The safe call on viewModel covers the case where the listener fires before the model is
        // assigned at the end of this method.
        adapter?.setOnLoadMoreListener({
            if (shouldLoadWhenVisible) {
                viewModel?.searchMore(type = getType())
            }
        }, recyclerView)

        statusView?.setOuterOnClickListener {
            // status 0 is the empty state, which does not retry
            if (statusView?.status != 0) {
                Sly.postMessage(RetryMessage())
            }
        }

        // Scoping to the activity gives every search tab the same SearchViewModel instance. This
        // line throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        shouldLoadWhenVisible = isVisibleToUser
        this.visible2User.value = isVisibleToUser
    }

    /**
     * For a load-more result, this only ends load-more and then sets the status. Otherwise it
     * fills in the content for status 2 or 0 first; for example, showStatus(0, false) sets the
     * empty image and text, then sets status 0. Other codes set only the status.
     */
    fun showStatus(status: Int, isLoadMore: Boolean) {
        if (isLoadMore) {
            adapter?.loadMoreEnd(true)
        } else {
            // 2: error state, 0: empty state
            when (status) {
                2 -> {
                    statusView?.setErrorImage(getErrorImage())
                    statusView?.setErrorText(getErrorText())
                }
                0 -> {
                    statusView?.setEmptyImage(getEmptyImage())
                    statusView?.setEmptyText(getEmptyText())
                }
            }
        }
        // Set after the texts and images so the view switches to content that is already prepared.
        statusView?.status = status
    }

    @NotNull
    abstract fun getType(): String

    /**
     * Only writes a log line; it clears no data.
     */
    fun resetSearchData() {
        Logger.i(SearchBaseFragment::class.java.simpleName, "resetSearchData")
    }

    @NotNull
    abstract fun getEmptyText(): String

    @Nullable
    abstract fun getEmptyImage(): Drawable?

    @NotNull
    private fun getErrorText(): String = getString(R.string.cui_msv_load_failed_and_retry)

    @Nullable
    private fun getErrorImage(): Drawable? = context?.let {
        ContextCompat.getDrawable(it, R.drawable.search_network_error)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
        statusView?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, @Nullable data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(
            SearchBaseFragment::class.java.simpleName,
            "onActivityResult requestCode: $requestCode, resultCode: $resultCode"
        )
    }

    /**
     * Called through the binder for follow-state events, and it only logs the uid and the follow
     * flag.
     */
    @MessageBinding
    fun freshUserRecommendFollowState(
        @Nullable event: RefreshSearchUserRecommendFollowStateEvent?
    ) {
        Logger.i(
            SearchBaseFragment::class.java.simpleName,
            "freshUserRecommendFollowState uid:" + event?.uid + " followed:" + event?.isFollowed()
        )
    }

    /**
     * Called through the binder for removal events, and it only logs the uid, position and total.
     */
    @MessageBinding
    fun freshUserRecommendRemoveState(
        @Nullable event: RefreshSearchUserRecommendRemoveEvent?
    ) {
        Logger.i(
            SearchBaseFragment::class.java.simpleName,
            "$this freshUserRecommendRemoveState uid:${event?.uid} remove position:${event?.position}total = ${event?.total()}"
        )
    }
}
