/*
 * Shows one music category as a scrollable list with a category-navigation header, pull-to-refresh
 * and paged load-more. The category comes from the fragment arguments and becomes `typeId`.
 * Refresh and load-more only fire requests on the `IMusicStoreCore` service. The results arrive
 * later as bus events on the `@MessageBinding` methods, which filter by `typeId` and update the
 * adapter. The `isRefresh` and `nextCursor` fields carry state from a request to its response.
 * Download, play and collect events edit the adapter's list items in place and redraw just the
 * affected rows.
 */
package gs.template.list.music.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import gs.template.edit.videoeditor.component.BaseFragment;
import gs.template.list.R;
import gs.template.list.music.data.IMusicStoreClient;
import gs.template.list.music.event.DownloadStateEvent;
import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.event.MusicNavClickEvent;
import gs.template.list.music.event.MusicPlayStateEvent;
import gs.template.list.music.event.MusicStoreInfoErrorEvent;
import gs.template.list.music.event.MusicStoreInfoResponse;
import gs.template.list.music.event.MusicStoreNavResponse;
import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.repo.MusicStoreNavInfo;
import gs.template.list.music.service.IMusicStoreCore;
import gs.template.util.log.MLog;
import gs.template.util.xml.CommonUtils;

import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.common.BlankUtil;

/**
 * 音乐商店精选页面
 *
 */
public class MusicFeaturedFragment extends BaseFragment {
    private static String TAG = "MusicFeaturedFragment";

    /**
     * Starts at 0, so the first pull-to-refresh always passes the 3-second throttle.
     */
    private long lastRefreshTime; //上一次刷新的时间
    private boolean hasPendingState = false;
    private View statusContainer;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView noVideoImage;
    /**
     * Set by the request methods and read when the response arrives. True replaces the list and
     * saves the cache; false appends a page.
     */
    private boolean isRefresh;
    private RecyclerView mRecyclerView;
    private MusicFeaturedAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Paging cursor: reset to "" for a first-page request, then replaced by each successful
     * response's `getNextCursor()`.
     */
    private String nextCursor;
    /**
     * Category id of this page, taken from the argument's `navInfo.id`. It stays 0 when no
     * argument was given, and list responses or errors for any other id are ignored.
     */
    private int typeId; //分类type
    private MyMusicNavExpandHeader navHeader;

    private MusicStoreNavInfo navInfo;
    private MusicCollectionViewModel musicViewModel = null;


    {
        lastRefreshTime = 0;
        isRefresh = false;
    }

    /**
     * The nav info is stored under "key_nav_info", the same key `onCreate` reads it back from.
     */
    public static MusicFeaturedFragment newInstance(MusicStoreNavInfo navInfo) {
        MusicFeaturedFragment fragment = new MusicFeaturedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_nav_info", navInfo);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            navInfo = bundle.getParcelable("key_nav_info");
            if (navInfo != null) {
                typeId = navInfo.id;
            }
        }
        // `ViewModelProviders.of(this)` scopes the view model to this fragment, so it survives
        // configuration changes along with it.
        initViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_featured, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusContainer = view.findViewById(R.id.status_container);
        statusText = view.findViewById(R.id.status_tv);
        statusImage = view.findViewById(R.id.status_img);
        noVideoImage = view.findViewById(R.id.status_novideo);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        // Must run after the views above are looked up, because `initView` dereferences
        // `mRecyclerView`, `refreshLayout` and `statusImage`.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    private void initViewModel() {
        musicViewModel = ViewModelProviders.of(this).get(MusicCollectionViewModel.class);
    }

    /**
     * Builds the list, adds the nav header as an adapter header, wires the listeners, and then
     * triggers the first load. The listeners must be set before that load starts.
     */
    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new MusicFeaturedAdapter(getContext());
        mRecyclerView.setAdapter(adapter);
        //init nav expand view
        navHeader = new MyMusicNavExpandHeader(getActivity());
        navHeader.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        navHeader.setVisibility(View.VISIBLE);
        adapter.setHeaderAndEmpty(true);
        // Adding the header shifts every data row down by `getHeaderLayoutCount()`, which
        // `refreshItemView` compensates for.
        adapter.addHeaderView(navHeader);

        //init refresh view
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        navHeader.setMusicNavClickListener((navInfo)->onNavClicked(navInfo));
        // Retry: the status image is only made visible by `showLoadFailed`, and `showEmptyView`
        // hides it.
        statusImage.setOnClickListener(view-> requestData());
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Throttle example: with a refresh accepted at t=10000 ms, a pull at 11500 gives
                // 1500 < 3000, so it only stops the spinner. Because `lastRefreshTime` is not
                // updated then, a pull at 13000 succeeds.
                if (System.currentTimeMillis() - lastRefreshTime < 3000) { //3秒内避免重复刷新！
                    Logger.i("MsgCenterFragment", "避免重复刷新。。。");
                    refreshLayout.finishRefresh();
                    return;
                }
                lastRefreshTime = System.currentTimeMillis();
                requestData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMoreData();
            }
        });

        adapter.setCollectListener(new MusicFeaturedAdapter.CollectListener() {
            @Override
            public void onCollected(MusicStoreInfoData music) {
                // The checks run in order: no network or a tap within 500 ms of the last one both
                // skip the request. Otherwise the item's current collected flag is inverted and
                // sent through the view model.
                if (!checkNetworkAvailable()) {
                    return;
                }
                if (CommonUtils.isFastClick(500)) return;
                musicViewModel.collect(music.id, !music.isCollected());
            }
        });

        // With cached data, the cached header and list are shown at once and a fresh request is
        // fired. The `return` skips `autoRefresh`, which would otherwise run the refresh listener
        // above.
        if (Axis.Companion.getService(IMusicStoreCore.class).hasCacheReqData()) {
            //当有本地缓存的数据的时候，显示缓存的数据，并且立即发起新的请求。
            navHeader.setData(Axis.Companion.getService(IMusicStoreCore.class).getCacheNavReqData());
            adapter.setMusicList(true, Axis.Companion.getService(IMusicStoreCore.class).getCacheHomeMusicReqData());
            requestData();
            return;
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Static, so it touches no fragment state; it only broadcasts the selected category on the Sly
     * bus, and ignores null.
     */
    private static void onNavClicked(MusicStoreNavInfo navInfo) {
        if (navInfo != null) {
            Sly.Companion.postMessage(new MusicNavClickEvent(navInfo));
        }
    }

    /**
     * First-page request: an empty cursor plus `isRefresh = true` makes the response replace the
     * list. Navigation data is refetched at the same time.
     */
    private void requestData() {//请求下载数据
        isRefresh = true;
        nextCursor = "";
        Axis.Companion.getService(IMusicStoreCore.class).requestNavDataNew();
        Axis.Companion.getService(IMusicStoreCore.class).requestMusicInfoDataNew(typeId, nextCursor, "");
    }

    private void loadMoreData() {//加载下一页数据
        isRefresh = false;
        // Uses the cursor from the last response, so the next page continues where the list ends.
        Axis.Companion.getService(IMusicStoreCore.class).requestMusicInfoDataNew(typeId, nextCursor, "");
    }

    @MessageBinding
    public void onRequestMusicStoreNavInfo(MusicStoreNavResponse event) {
        List<MusicStoreNavInfo> navInfo = event.getNavInfoList();
        MLog.info(TAG, "onRequestMusicStoreNavInfo navInfo size() = %d ", navInfo == null ? 0 : navInfo.size());
        // A null or empty nav list leaves the header's existing (possibly cached) items in place.
        if (navInfo != null && navInfo.size() > 0) {
            navHeader.setData(navInfo);
        }
    }

    @MessageBinding
    public void onRequestMusicStoreInfoData(MusicStoreInfoResponse event) {
        List<MusicStoreInfoData> musicStoreInfo = event.getMusicInfoList();
        int typeId = event.getTypeId();
        // Every category page gets the same broadcast, so only responses for this page's category
        // are applied.
        if (this.typeId != typeId) {
            return;
        }
        MLog.info(TAG, "onRequestMusicStoreInfoData  = %d ", musicStoreInfo.size());
        hideStatusView();
        refreshLayout.finishRefresh();
        // `isEnd` marks the last page: load-more is closed. Otherwise it is re-enabled, in case an
        // earlier error or end had shut it.
        if (event.isEnd) {
            refreshLayout.finishLoadmoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadmore(true);
            refreshLayout.setEnableAutoLoadmore(true);
        }
        // The cursor is saved before the list changes, so the next `loadMoreData` asks for the
        // page after this one.
        nextCursor = event.getNextCursor();
        adapter.setMusicList(isRefresh, musicStoreInfo);
        // The empty check runs on the merged list, so an empty appended page does not show the
        // empty view while older items exist.
        if (adapter.getMusicList().isEmpty()) {
            showEmptyView();
        }
        // Only first-page results are written to the cache that `initView` reads on the next
        // start.
        if (isRefresh) {
            Axis.Companion.getService(IMusicStoreCore.class).savaCacheMusicAndNavReqData();
        }
    }

    @MessageBinding
    public void onMusicStoreInfoDataError(MusicStoreInfoErrorEvent event) {
        int typeId = event.getTypeId();
        if (this.typeId != typeId) {
            return;
        }
        refreshLayout.finishRefresh();
        // With items already shown, the error only ends the load-more spinner and the list is
        // kept. With nothing shown, load-more is closed and the retry view appears.
        if (adapter != null && !BlankUtil.isBlank(adapter.getMusicList())) {
            refreshLayout.finishLoadmore();
        } else {
            refreshLayout.finishLoadmoreWithNoMoreData();
            showLoadFailed();
        }

    }

    @MessageBinding
    public void refreshMusicDownloadState(DownloadStateEvent event) {
        MusicStoreInfoData data = event.getMusic();
        if (data == null) {
            return;
        }

        // Progress updates (`DOWNLOADING`) for items that have a `musicFunction` are ignored.
        // Every other state change is copied onto the first list item with the same id, and that
        // row is redrawn.
        if (BlankUtil.isBlank(data.musicFunction) || data.state != IMusicStoreClient.DownLoadState.DOWNLOADING) {
            if (data.state == IMusicStoreClient.DownLoadState.ERROR) {
                showShortToast(getString(R.string.music_download_error));
            }

            List<MusicStoreInfoData> dataList = adapter.getMusicList();
            for (int position = 0; position < dataList.size(); position++) {
                MusicStoreInfoData dataItem = dataList.get(position);
                if (data.id != dataItem.id) {
                    continue;
                }
                dataItem.musicPath = data.musicPath;
                dataItem.musicProgress = data.musicProgress;

                // Play state is copied only for items without a `musicFunction`.
                if (BlankUtil.isBlank(data.musicFunction)) {
                    dataItem.playState = data.playState;
                }

                dataItem.state = data.state;
                refreshItemView(position, dataItem);
                break;
            }
        }
    }

    @MessageBinding
    public void resetMusicPlayState(final MusicPlayStateEvent event) {
        long musicId = event.getMusicId();
        IMusicStoreClient.PlayState playState = event.getPlayState();
        MLog.info(TAG, "resetMusicState... musicId[" + musicId + "], playState[" + playState + "]");
        if (adapter == null) return;
        List<MusicStoreInfoData> dataList = adapter.getMusicList();
        if (!BlankUtil.isBlank(dataList)) {
            for (int position = 0; position < dataList.size(); position++) {
                MusicStoreInfoData dataItem = dataList.get(position);
                // A `musicId` of 0 applies the state to every item, and only changed items are
                // written to the cache, followed by one full redraw. Any other id updates just the
                // first matching item and redraws that row.
                if (musicId == 0) {
                    if (dataItem.playState == playState) {
                    } else {
                        dataItem.playState = playState;
                        Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(dataItem);
                    }
                } else {
                    if (dataItem.id == musicId) {
                        dataItem.playState = playState;
                        Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(dataItem);
                        refreshItemView(position, dataItem);
                        break;
                    }

                }
            }
            if (musicId == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshItemView(int position, MusicStoreInfoData data) {
        // Converts a list index to an adapter position. Example: with one header, item 3 is
        // adapter position 4. If position 2 is the first visible, the row is child 2 of the
        // RecyclerView. Rows outside the visible range are not touched here.
        position += adapter.getHeaderLayoutCount();
        int firstPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (position >= firstPosition && position <= lastPosition) {
            View view = mRecyclerView.getChildAt(position - firstPosition);
            adapter.refreshItemView(view, data);
        }
    }

    @MessageBinding
    public void refreshMusicInfoState(MusicInfoStateEvent event) {
        // This local variable shadows the `isRefresh` field; it comes from the event, not from the
        // last request.
        boolean isRefresh = event.isRefresh();
        MLog.info(TAG, "refreshMusicInfoState isRefressh = %b, mTypeId = %d ", isRefresh, typeId);
        if (adapter != null) {
            // True resets every item to `NORMAL` and persists each one. False hands the whole list
            // to the service's `updateMusicInfoState`. Either way, all rows are redrawn
            // afterwards.
            if (isRefresh) {
                List<MusicStoreInfoData> dataList = adapter.getMusicList();
                for (MusicStoreInfoData dataItem : dataList) {
                    dataItem.playState = IMusicStoreClient.PlayState.NORMAL;
                    //update db
                    Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoState(dataItem);
                }
            } else {
                Axis.Companion.getService(IMusicStoreCore.class).updateMusicInfoState(adapter.getMusicList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @MessageBinding
    public void onMusicCollectionEvent(MusicCollectEvent event) {
        // The adapter locates the item by music id and sets its collected flag from the event.
        adapter.updateCollectState(event.getMusicId(), event.isCollect());
    }

    private void hideStatusView() {
        // Null before `onViewCreated` has run, so events that arrive early do not crash here.
        if (statusContainer != null) {
            statusContainer.setVisibility(View.GONE);
        }
    }

    private void showLoadFailed() {
        // Skipped while the fragment is not attached, because the resources used below need a
        // host.
        if (!isAdded()) return;

        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }

        if (statusImage != null) {
            // The status image is shown here so that tapping it can retry through `requestData`.
            statusImage.setVisibility(View.VISIBLE);
        }

        if (noVideoImage != null) {
            noVideoImage.setImageResource(R.drawable.bg_netfail_music);
            noVideoImage.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            statusText.setText(R.string.str_load_fail_and_retry);
        }
    }

    private void showEmptyView() {
        if (!isAdded()) return;

        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }

        if (statusImage != null) {
            // Hidden so that an empty result offers no retry tap, unlike the load-failed state.
            statusImage.setVisibility(View.GONE);
        }

        if (noVideoImage != null) {
            noVideoImage.setImageResource(R.drawable.bg_null_music);
            noVideoImage.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            statusText.setText(R.string.music_search_no_data);
        }
    }
}
