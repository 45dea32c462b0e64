/*
 * Shows the paged music list of one category and keeps each item's play and collect state in step
 * with bus events. onCreate reads the category, source path and record duration from the
 * arguments. onViewCreated binds the views, and initView builds the adapter and starts an
 * auto-refresh whose listener sends the first-page request. Results come back as bus events, which
 * are ignored unless their type id equals musicTypeId. The refreshing and nextCursor fields link
 * each request to its response: the request methods set them and onRequestMusicStoreInfoData reads
 * and updates them.
 */
package gs.template.list.music.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import gs.template.edit.videoeditor.component.BaseLinkFragment;
import gs.template.list.R;
import gs.template.list.music.data.IMusicStoreClient;
import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.event.MusicPlayStateEvent;
import gs.template.list.music.event.MusicStoreInfoErrorEvent;
import gs.template.list.music.event.MusicStoreInfoResponse;
import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.repo.MusicStoreNavInfo;
import gs.template.list.music.service.IMusicStoreCore;
import gs.template.util.log.MLog;
import gs.template.util.xml.CommonUtils;
import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.common.BlankUtil;

import java.util.List;

public class MusicStoreTypeFragment extends BaseLinkFragment {

    public static String TAG = "MusicStoreTypeFragment";
    /**
     * Read from the arguments and handed only to the adapter.
     */
    private String fromPath = "";

    private MusicStoreNavInfo navInfo;
    private int musicTypeId;                                                          //当前音乐标签

    private RecyclerView mRecyclerView;
    private MusicStoreInfoNewAdapter adapter;
    private SmartRefreshLayout refreshLayout;           // 下拉刷新
    private long lastRefreshTime = 0;                   // 最后刷新的时间
    /**
     * requestFirstPage resets this to "", and each successful response replaces it with the
     * server's cursor for the following request.
     */
    private String nextCursor;                         // 下一页的游标
    private int recordDuration = 0;

    //标题
    private ImageView leftButton;
    private TextView titleText;
    private View statusContainer;
    private TextView statusText;
    private ImageView statusImage;
    private ImageView noVideoImage;

    private MusicCollectionViewModel viewModel = null;
    private boolean reachedEnd = false;                                //  true:已经是最后一页, false:不是最后一页
    /**
     * Set true by requestFirstPage and false by requestNextPage; the response handler passes it to
     * adapter.setData and uses it to decide whether to reset stale play states.
     */
    private boolean refreshing = false;
    private boolean pendingAutoPlay;                                   //首次加载时重置非正常的播放状态

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static MusicStoreTypeFragment newInstance(MusicStoreNavInfo info, String fromPath, int recordDuration) {
        MusicStoreTypeFragment fragment = new MusicStoreTypeFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_nav_info", info);
        args.putString("music_from_path", fromPath);
        args.putInt("record_duration", recordDuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on auto-play-after-download in the shared store service each time a fragment of
        // this type is created.
        Axis.Companion.getService(IMusicStoreCore.class).setEnableAutoPlayAfterDownloaded(true);
        Configuration configuration = getActivity().getResources().getConfiguration();
        int ori = configuration.orientation;   //获取屏幕方向
        Bundle bundle = getArguments();
        // Without arguments, musicTypeId stays 0, so only responses with type id 0 are accepted.
        if (bundle != null) {
            navInfo = bundle.getParcelable("key_nav_info");
            if(navInfo != null)
                musicTypeId = navInfo.id;
            fromPath = getArguments().getString("music_from_path");
            recordDuration = getArguments().getInt("record_duration");
        }
        // Armed here and cleared by autoPlayNewItems after the first non-empty first page, so the
        // stale-state reset runs at most once per fragment.
        pendingAutoPlay = true;
        initViewModel();

    }

    private void initViewModel() {
        // Scoped to this fragment, so the same view model is returned after a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(MusicCollectionViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_music_normatype, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // 标题
        leftButton = (ImageView) view.findViewById(R.id.titlebar_left);
        titleText = (TextView) view.findViewById(R.id.titlebar_center);

        // 加载状态
        statusContainer = view.findViewById(R.id.status_container);
        statusText = (TextView) view.findViewById(R.id.status_tv);
        statusImage = (ImageView) view.findViewById(R.id.status_img);
        noVideoImage = (ImageView) view.findViewById(R.id.status_novideo);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the fragment is hosted directly in an Activity context.
                if (isAdded())
                    ((Activity) getContext()).onBackPressed();
            }
        });
        // The status image is the retry target: tapping it reloads from the first page.
        statusImage.setOnClickListener(view1 -> onStatusImageClick(view1));

        initView();

    }

    private void onStatusImageClick(View view) {
        requestFirstPage();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
        // stopMusic still reads the adapter's data, which it takes after adapter.onDestroy has
        // run.
        stopMusic();
    }

    private void initView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MusicStoreInfoNewAdapter(getContext(), fromPath, recordDuration);
        mRecyclerView.setAdapter(adapter);
        adapter.setListLimit(musicTypeId);


        // 下拉刷新
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Throttles pulls to one per 3000 ms: a pull at 10000 ms followed by one at 12000
                // ms gives 2000 < 3000, so the second only closes the spinner. The first pull
                // always passes because lastRefreshTime starts at 0.
                if (System.currentTimeMillis() - lastRefreshTime < 3000) { // 避免重复刷新
                    Logger.i("MsgCenterFragment", "避免重复刷新。。。");
                    // The spinner has to be closed explicitly here, because no request is sent and
                    // so no response will close it.
                    MusicStoreTypeFragment.this.refreshLayout.finishRefresh();
                    return;
                }
                lastRefreshTime = System.currentTimeMillis();
                requestFirstPage();
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                requestNextPage();
            }

        });

        adapter.setCollectListener(new MusicStoreInfoNewAdapter.CollectListener() {
            @Override
            public void onCollected(MusicStoreInfoData musicInfo) {
                // Needs network access and at least 500 ms since the last click; it asks for the
                // opposite of the current collected state, and the result returns through
                // onMusicCollectionEvent.
                if (!checkNetwork()) {
                    return;
                }

                if (CommonUtils.isFastClick(500)) {
                    return;
                }
                viewModel.collect(musicInfo.id, !musicInfo.isCollected());
            }
        });

        //设置标题名
        if(navInfo != null)
            titleText.setText(navInfo.name);

        //这里拉列表
        refreshLayout.autoRefresh();
    }

    //加载首页
    private void requestFirstPage() {
        // A blank cursor together with refreshing = true marks the response as a new first page.
        refreshing = true;
        nextCursor = "";
        Axis.Companion.getService(IMusicStoreCore.class).requestMusicInfoDataNew(musicTypeId, nextCursor, "");
    }

    //加载下一页
    private void requestNextPage() {
        refreshing = false;
        Axis.Companion.getService(IMusicStoreCore.class).requestMusicInfoDataNew(musicTypeId, nextCursor, "");
    }

    private void stopMusic() {
        // For each item in PLAY, resets it to NORMAL, writes it to the cache, stops the service
        // player and posts MusicInfoStateEvent(true). With several playing items, these steps
        // repeat once per item.
        List<MusicStoreInfoData> musicInfoList = adapter == null ? null : adapter.getData();
        if (musicInfoList != null) {
            for (int i = 0; i < musicInfoList.size(); i++) {
                MusicStoreInfoData musicInfo = musicInfoList.get(i);
                if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                    musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                    Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
                    Axis.Companion.getService(IMusicStoreCore.class).stopMusic();
                    Sly.Companion.postMessage(new MusicInfoStateEvent(true));
                }
            }
        }
    }


    //处理返回数据
    @MessageBinding
    public void onRequestMusicStoreInfoData(MusicStoreInfoResponse event) {
        // Every fragment instance receives each response, so the type-id check keeps another
        // category's results out of this list.
        List<MusicStoreInfoData> notices = event.getMusicInfoList();
        int typeId = event.getTypeId();
        if (musicTypeId != typeId) {
            return;
        }
        hideStatusView();
        refreshLayout.finishRefresh();
        if (event.isEnd) {
            reachedEnd = true;
            // An end flag closes load-more with no more data; otherwise load-more is re-enabled
            // and its spinner closed.
            refreshLayout.finishLoadmoreWithNoMoreData();
        } else {
            refreshLayout.setEnableLoadmore(true);
            refreshLayout.finishLoadmore();
        }
        nextCursor = event.getNextCursor();
        // Stale play states are reset before the adapter receives the new first page.
        if (refreshing) {
            autoPlayNewItems(notices);
        }
        adapter.setData(refreshing, notices);
        // The empty view appears only when the whole list is empty after the update, so an empty
        // next page on a non-empty list changes nothing visible.
        if (adapter.getItemCount() == 0) {
            showEmpty();
        }
    }

    private void autoPlayNewItems(final List<MusicStoreInfoData> items) {
        // A blank first page leaves pendingAutoPlay set, so a later first page tries again.
        if (BlankUtil.isBlank(items) || !pendingAutoPlay) return;
        for (MusicStoreInfoData item : items) {
            // The first item not in NORMAL triggers one global reset: music id 0 makes
            // resetMusicPlayState set every PLAY item to NORMAL, and break makes sure both events
            // are posted only once.
            if (item.playState != IMusicStoreClient.PlayState.NORMAL) {
                Logger.w(TAG, "playstaus is not normal" + item);
                Sly.Companion.postMessage(new MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL));
                Sly.Companion.postMessage(new MusicInfoStateEvent(false));
                break;
            }
        }
        pendingAutoPlay = false;
    }

    /*
     * 请求数据出错处理
     */
    @MessageBinding
    public void onMusicStoreInfoDataError(MusicStoreInfoErrorEvent event) {

        int typeId = event.getTypeId();
        if (musicTypeId != typeId) {
            return;
        }
        refreshLayout.finishRefresh();
        // With no loaded data, the failure view with retry image is shown and load-more is closed;
        // with data already loaded, the list stays and only the load-more spinner closes.
        if (adapter == null || BlankUtil.isBlank(adapter.getData())) {
            refreshLayout.finishLoadmoreWithNoMoreData();
            showLoadFailed();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    @MessageBinding
    public void resetMusicPlayState(MusicPlayStateEvent event) {
        // Music id 0 applies playState to every item currently in PLAY; any other id applies it
        // only to the item with that id.
        long currentMusicId = event.getMusicId();
        IMusicStoreClient.PlayState playState = event.getPlayState();
        MLog.info(TAG, "resetMusicState... musicId[" + currentMusicId + "], playState[" + playState + "]");
        if (adapter == null || BlankUtil.isBlank(adapter.getData())) {
            return;
        }
        List<MusicStoreInfoData> musicInfoList = adapter.getData();

        for (int i = 0; i < musicInfoList.size(); i++) {
            MusicStoreInfoData musicInfo = musicInfoList.get(i);
            if (currentMusicId == 0) {
                if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY) {
                    musicInfo.playState = playState;
                }
            } else {
                if (musicInfo.id == currentMusicId) {
                    musicInfo.playState = playState;
                }
            }
            // The cache update, local update and view refresh run for every item, not only for
            // changed ones.
            Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(musicInfo);
            Axis.Companion.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(musicInfo);
            refreshVisibleItem(i, musicInfo);
        }
    }

    private void refreshVisibleItem(int position, MusicStoreInfoData musicInfo) {
        // The cast depends on the LinearLayoutManager set in initView; for example, with first = 5
        // and last = 9, position 7 maps to child index 2.
        int firstPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (position >= firstPosition && position <= lastPosition) {
            // 子 View 的下标从第一个可见项算起
            View view = mRecyclerView.getChildAt(position - firstPosition);
            adapter.refreshItem(view, musicInfo);
        }
    }


    /**
     * 刷新列表的音乐状态
     *
     * @param infoStateEvent 音乐状态变更事件
     */
    @MessageBinding
    public void refreshMuiscInfoState(MusicInfoStateEvent infoStateEvent) {
        boolean isRefresh = infoStateEvent.isRefresh();
        MLog.info(TAG, "refreshMusicInfoState isRefressh = %b, mTypeId = %d ",
                isRefresh, musicTypeId);
        if (adapter == null) {
            return;
        }
        // With isRefresh, every item is forced to NORMAL and written to the cache; otherwise the
        // service updates the states of the whole list. Both branches end by rebinding all rows.
        if (isRefresh) {
            for (MusicStoreInfoData musicInfo : adapter.getData()) {
                musicInfo.playState = IMusicStoreClient.PlayState.NORMAL;
                Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoState(musicInfo);
            }
        } else {
            Axis.Companion.getService(IMusicStoreCore.class).updateMusicInfoState(adapter.getData());
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void hideStatusView() {
        // Needs onViewCreated to have run, because statusContainer is used here without a null
        // check.
        statusContainer.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        // Skipped when detached; each view gets a null check because this can be reached through
        // bus events.
        if (!isAdded()) {
            return;
        }
        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
        if (statusImage != null) {
            statusImage.setVisibility(View.VISIBLE);
        }
        if (noVideoImage != null) {
            noVideoImage.setImageResource(R.drawable.bg_netfail_music);
            noVideoImage.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            // The retry text goes with the visible status image, which reloads the list when
            // tapped.
            statusText.setText(R.string.str_load_fail_and_retry);
        }
    }

    private void showEmpty() {
        if (!isAdded()) {
            return;
        }
        if (statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
        if (statusImage != null) {
            // The retry image is hidden here because an empty result is not treated as a failure.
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

    @MessageBinding
    public void onMusicCollectionEvent(MusicCollectEvent musicCollectEvent) {
        if (adapter != null) {
            // The adapter matches the item by music id and applies the collected flag from the
            // event.
            adapter.onCollectionChanged(musicCollectEvent.getMusicId(), musicCollectEvent.isCollect());
        }
    }

}
