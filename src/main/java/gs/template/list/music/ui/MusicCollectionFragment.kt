/*
 * Shows the user's collected music as a list that can be refreshed and paged, backed by
 * MusicCollectionViewModel. onCreateView builds the adapter and its collect toggle. onViewCreated
 * wires the views and the refresh layout, then initLiveData subscribes to the page, error and
 * removal streams that drive the adapter and the status panel. Pull-to-refresh calls loadData and
 * load-more calls loadMoreData, and both first check the network. One status container is reused
 * for three states: load failure, empty list and login prompt.
 */
package gs.template.list.music.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import gs.template.edit.videoeditor.component.BaseLinkFragment
import gs.template.list.R
import gs.template.list.music.data.IMusicStoreClient
import gs.template.list.music.event.IMusicStoreClient_resetMusicPlayState_EventArgs
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.list.music.service.IMusicStoreCore
import gs.template.util.xml.CommonUtils
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class MusicCollectionFragment : BaseLinkFragment() {
    /**
     * Null until initLiveData runs in onViewCreated, which is why the callbacks use ?. or explicit
     * null checks.
     */
    private var mViewModel: MusicCollectionViewModel? = null
    private var mStatusContainer: View? = null
    private var mStatusImg: ImageView? = null
    private var mStatusNoVideoImg: ImageView? = null
    private var mStatusTv: TextView? = null
    private var mNoLoginLayout: View? = null
    /**
     * Assigned in onViewCreated before initLiveData, so the LiveData observers can use it without
     * checks.
     */
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: MusicStoreInfoNewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_music_collect, container, false)
        mAdapter = MusicStoreInfoNewAdapter(context)
        mAdapter.setCollectListener(object : MusicStoreInfoNewAdapter.CollectListener {
            override fun onCollected(data: MusicStoreInfoData) {
                // Repeated clicks that CommonUtils.isFastClick(300) flags are dropped, so one tap
                // does not send two opposite toggles.
                if (CommonUtils.isFastClick(300)) {
                    Logger.i(TAG, "连续点击return")
                    return
                }
                if (!checkNetwork()) {
                    return
                }
                // 当前音乐正在播放 同时这个动作是取消
                if (data.isCollected() && data.isPlaying) {
                    val core = Axis.getService(IMusicStoreCore::class.java)
                    core?.stopMusic()
                }
                // Sends the inverse of the current state: a collected item is uncollected, and an
                // uncollected one is collected.
                mViewModel?.collect(data.id, !data.isCollected())
            }
        })
        mAdapter.setRecordSource("3")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mStatusContainer = view.findViewById(R.id.status_container)
        mStatusImg = view.findViewById(R.id.status_img)
        mStatusNoVideoImg = view.findViewById(R.id.status_novideo)
        mNoLoginLayout = view.findViewById(R.id.txt_login)
        mStatusTv = view.findViewById(R.id.status_tv)
        // Tapping the retry image calls autoRefresh, which fires the OnRefreshListener and so
        // loadData.
        mStatusImg?.setOnClickListener { mRefreshLayout.autoRefresh() }
        val rcView = view.findViewById<RecyclerView>(R.id.recycler_view)
        rcView.setAdapter(mAdapter)
        rcView.setLayoutManager(LinearLayoutManager(rcView.context, RecyclerView.VERTICAL, false))
        mRecyclerView = rcView
        mRefreshLayout = view.findViewById(R.id.smart_refresh_layout)
        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadmore(true)
        mRefreshLayout.setOnRefreshListener(OnRefreshListener {
            loadData()
        })
        mRefreshLayout.setOnLoadmoreListener(OnLoadmoreListener {
            loadMoreData()
        })
        // Observers are registered only after mRefreshLayout and mAdapter are set, because every
        // observer uses both.
        initLiveData()
        // Any pending indicator is cleared and the login prompt is shown first; the page observer
        // hides it when data arrives.
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadmore()
        showLoginStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the adapter release its own resources together with the fragment.
        mAdapter.onDestroy()
    }

    override fun onSelected(position: Int) {
        super.onSelected(position)
        // Reloads only when the view model reports that the list should be reloaded, so selecting
        // this page again does not always refetch.
        if (mViewModel != null && mViewModel!!.shouldReloadList()) {
            mRefreshLayout.autoRefresh()
        }
    }

    private fun initLiveData() {
        mViewModel = ViewModelProviders.of(this).get(MusicCollectionViewModel::class.java)
        mViewModel!!.dataPageLiveData.observe(this, Observer objs@{ page: CollectMusicPage? ->
            hideStatus()
            if (page == null) {
                return@objs
            }
            // A first page replaces the adapter contents with true and ends the pull-to-refresh;
            // later pages pass false to setData instead.
            if (page.isFirst()) {
                mRefreshLayout.finishRefresh()
                mAdapter.setData(true, page.getList())
            } else {
                mAdapter.setData(false, page.getList())
            }
            if (page.isLast()) {
                mRefreshLayout.setLoadmoreFinished(false)
                mRefreshLayout.finishLoadmore()
            } else {
                mRefreshLayout.finishLoadmoreWithNoMoreData()
            }
            // An adapter left empty after any page switches to the empty-collection state.
            if (mAdapter.getItemCount() == 0) {
                showEmptyData()
                if (!page.isLast()) {
                    mRefreshLayout.autoRefresh()
                }
            }
        })
        // Any error ends both indicators and switches to the retry panel, which also clears the
        // list.
        mViewModel!!.statusLiveData.observe(this, Observer objs@{ e: Throwable? ->
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            showDataReload()
        })

        // Removes the uncollected item locally; when the last one is gone, it starts a refresh and
        // shows the empty state.
        mViewModel!!.removeLiveData.observe(this, Observer { musicId ->
            if (musicId == null) {
                return@Observer
            }
            mAdapter.removeItem(musicId)
            if (mAdapter.getItemCount() == 0) {
                mRefreshLayout.autoRefresh()
                showEmptyData()
            }
        })
    }

    /**
     * Hides this fragment's own status container on top of whatever the base class hides.
     */
    override fun hideStatus() {
        super.hideStatus()
        if (mStatusContainer != null) {
            mStatusContainer!!.visibility = View.GONE
        }
    }

    private fun showDataReload() {
        // Skips when the fragment is not added, so no views are changed while it is detached.
        if (!isAdded()) {
            return
        }
        // Failure state: retry image and network-failure picture shown, login prompt hidden, and
        // the list emptied.
        mStatusContainer?.visibility = View.VISIBLE
        mStatusImg?.visibility = View.VISIBLE
        if (mStatusNoVideoImg != null) {
            mStatusNoVideoImg!!.setImageResource(R.drawable.bg_netfail_music)
            mStatusNoVideoImg!!.visibility = View.VISIBLE
        }
        mStatusTv?.setText(R.string.str_load_fail_and_retry)
        mNoLoginLayout?.visibility = View.GONE
        mAdapter.clearData()
    }

    private fun showEmptyData() {
        if (!isAdded()) {
            return
        }
        mStatusContainer?.visibility = View.VISIBLE
        // Differs from the failure state by hiding the retry image and keeping the adapter's data.
        mStatusImg?.visibility = View.GONE
        if (mStatusNoVideoImg != null) {
            mStatusNoVideoImg!!.setImageResource(R.drawable.bg_null_music)
            mStatusNoVideoImg!!.visibility = View.VISIBLE
        }
        mStatusTv?.setText(R.string.music_no_collect)
        mNoLoginLayout?.visibility = View.GONE
    }

    override fun getLoadListener(): View.OnClickListener {
        // Base-class retry hook; it refreshes through the same listener as a pull.
        return View.OnClickListener { mRefreshLayout.autoRefresh() }
    }

    /**
     * Unlike the other two states it has no isAdded check; it is only called from onViewCreated.
     */
    private fun showLoginStatus() {
        mStatusContainer?.visibility = View.VISIBLE
        mStatusImg?.visibility = View.GONE
        if (mStatusNoVideoImg != null) {
            mStatusNoVideoImg!!.setImageResource(R.drawable.bg_null_music)
            mStatusNoVideoImg!!.visibility = View.VISIBLE
        }
        mStatusTv?.setText(R.string.musicstore_login_tips)
        mNoLoginLayout?.visibility = View.VISIBLE
        mAdapter.clearData()
    }

    private fun loadData() {
        // Without a network connection, both indicators stop at once so neither spinner stays
        // running.
        if (!checkNetwork()) {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            return
        }
        // Requests the first page; the observers set up in initLiveData render what the view model
        // then publishes.
        mViewModel?.getFavoriteList()
        mRefreshLayout.finishRefresh()
        mRefreshLayout.finishLoadmore()
    }

    private fun loadMoreData() {
        // On this path only the load-more indicator needs stopping, because a refresh is not in
        // progress.
        if (!checkNetwork()) {
            mRefreshLayout.finishLoadmore()
            return
        }
        if (mViewModel != null) {
            mViewModel!!.getMoreFavoriteList()
        }
    }

    companion object {
        private const val TAG = "MusicCollectionFragment"
    }

    /**
     * Called through the generated SlyBinder; it does nothing while the fragment is not added.
     */
    @MessageBinding
    fun tryStopAllMusic(event: IMusicStoreClient_resetMusicPlayState_EventArgs) {
        if (!isAdded) {
            return
        }

        // musicId 为 0 且状态为 NORMAL 时重置所有播放状态
        if (event.musicId == 0L
                && event.playState() == IMusicStoreClient.PlayState.NORMAL) {
            // Events for a specific musicId, or with any other state, are not handled by this
            // fragment.
            mAdapter.resetPlayStates()
        }
    }
}
