/*
 * Drives a RecyclerView list of music store entries: it binds each row's name, duration, cover,
 * collect icon and buttons, and turns taps into playback, download, beat-config loading or
 * clipping through the IMusicStoreCore service. Rows share mutable MusicStoreInfoData objects, so
 * click handlers and bus events change fields such as playState, state, prepareState and
 * isCollected in place and then ask RecyclerView to rebind. A download started from a row is
 * remembered in pendingMusic and pendingAction until a DownloadStateEvent for the same id reports
 * finish or error. Finishing either clips and closes the activity or posts a MusicClipEvent. The
 * constructors subscribe the adapter to the Sly bus, and onDestroy undoes that and disposes
 * pending beat-config loads.
 */
package gs.template.list.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gs.template.edit.videoeditor.dialog.VeLoadingDialog;
import gs.template.list.R;
import gs.template.list.music.clip.MusicClipper;
import gs.template.list.music.data.IMusicStoreClient;
import gs.template.list.music.event.DownloadStateEvent;
import gs.template.list.music.event.MusicClipEvent;
import gs.template.list.music.event.MusicPrepareEvent;
import gs.template.list.music.repo.BeatConfigRepository;
import gs.template.list.music.repo.MusicBeatConfig;
import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.service.IMusicStoreCore;
import gs.template.list.music.util.CacheFileResolver;
import gs.template.list.music.util.SafeClickListener;
import gs.template.util.BasicConfig;
import gs.template.util.FileUtil;
import gs.template.util.NetworkUtils;
import gs.template.util.StringUtils;
import gs.template.util.YYFileUtils;
import gs.template.util.http.RequestManager;
import gs.template.util.log.MLog;
import gs.template.util.toast.ToastUtil;
import gs.template.util.widget.dialog.ProgressLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.common.BlankUtil;

public class MusicStoreInfoNewAdapter extends RecyclerView.Adapter<MusicStoreInfoNewAdapter.ItemViewHolder> {
    private List<MusicStoreInfoData> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private VeLoadingDialog loadingDialog;
    /**
     * Created on the first clip in clipMusic and reused afterwards; bindClipListener replaces its
     * media listener on each clip.
     */
    MusicClipper clipper;
    private String sourceFrom = ""; //哪个入口进入的
    private int clipDuration = 0;//选取音乐之后,音乐截取的时长
    /**
     * Set only when togglePlay starts streaming from the URL, and cleared when a local file is
     * played; onMusicPrepareState redraws this row.
     */
    private MusicStoreInfoData playingMusic;//当前播放的音乐
    private ProgressLoadingDialog progressDialog;
    /**
     * Item whose download was started from a row button. refreshMusicDownloadState only acts on
     * events with this id, and resetDownloadState clears it.
     */
    private MusicStoreInfoData pendingMusic;
    /**
     * What to do once pendingMusic finishes downloading. 1, from the action button, clips and
     * finishes the activity; 2, from the shoot button, posts a MusicClipEvent; 0 means nothing is
     * pending.
     */
    private int pendingAction;
    private CollectListener collectListener;
    /**
     * Holds beat-config loads started from the shoot button so that onDestroy can dispose them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private int listLimit = 0;
    /**
     * Source tag that withSource attaches to every MusicClipEvent this adapter posts.
     */
    private String recordSource = "99";

    /**
     * The entry source and maximum clip length are read from the context only when it is a
     * MusicStoreActivity. Otherwise sourceFrom stays empty and clipDuration stays 0, which makes
     * clipAndFinish skip clipping.
     */
    public MusicStoreInfoNewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        if (mContext != null && mContext instanceof MusicStoreActivity) {
            MusicStoreActivity activity = (MusicStoreActivity) mContext;
            this.sourceFrom = activity.getSourceFrom();
            clipDuration = activity.getMaxClipSeconds();
        }
        mData = new ArrayList<>();
        // Registers with the Sly bus so the @MessageBinding methods receive events; onDestroy
        // calls unSubscribe to undo this.
        Sly.Companion.subscribe(this);
    }

    /**
     * Same setup as the other constructor, with source and clip length passed in. The dialogs and
     * finishWithMusic still cast the context to FragmentActivity or Activity, so it must be one.
     */
    public MusicStoreInfoNewAdapter(Context context, String fromType, int fromClipWidth) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.sourceFrom = fromType;
        this.clipDuration = fromClipWidth;
        mData = new ArrayList<>();
        Sly.Companion.subscribe(this);
    }

    public void setListLimit(int listLimit) {
        this.listLimit = listLimit;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * Applies a favorite change from the bus to the first row with the same music id, and only
     * when code is 0. eventType 0 marks it collected and 1 uncollected; any other value leaves the
     * flag unchanged but still triggers the full refresh.
     */
    @MessageBinding
    public void onMusicFavoriteEvent(MusicEventMessage userAction) {
        for (MusicStoreInfoData item: mData){
            if (userAction.code == 0 && item.id == userAction.musicId){
                int favorite = userAction.eventType;
                if (favorite == 0) {
                    // 收藏成功
                    item.isCollected = 1;
                } else if (favorite == 1) {
                    // 取消收藏
                    item.isCollected = 0;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Reacts only to download events for pendingMusic. On FINISH the pending action runs: 1 clips
     * and finishes, 2 stops playback if it is playing, posts a MusicClipEvent and checks the beat
     * config. The pending state is then cleared. ERROR just clears it, and DOWNLOADING updates the
     * dialog, so musicProgress 45 shows 0.45.
     */
    @MessageBinding
    public void refreshMusicDownloadState(DownloadStateEvent downloadStateEvent) {
        if (downloadStateEvent.getMusic() != null && pendingMusic != null && downloadStateEvent.getMusic().id == pendingMusic.id) {
            if (downloadStateEvent.getMusic().state == IMusicStoreClient.DownLoadState.FINISH) {
                if (pendingAction == 1) {
                    clipAndFinish(downloadStateEvent.getMusic());
                } else if (pendingAction == 2) {
                    if (IMusicStoreClient.PlayState.PLAY == downloadStateEvent.getMusic().playState) {
                        togglePlay(downloadStateEvent.getMusic(), false);
                    }
                    Sly.Companion.postMessage(new MusicClipEvent(downloadStateEvent.getMusic()).withSource(recordSource));
                    Axis.Companion.getService(IMusicStoreCore.class).checkBeatConfig(downloadStateEvent.getMusic());
                }
                resetDownloadState();
            } else if (downloadStateEvent.getMusic().state == IMusicStoreClient.DownLoadState.ERROR) {
                resetDownloadState();
            } else if (downloadStateEvent.getMusic().state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    progressDialog.setProgress(pendingMusic.musicProgress / 100f);
                    progressDialog.setProgressText(mContext.getString(R.string.loading));
                }
            }
        }
    }

    /**
     * Used by the progress dialog's cancel. It stops the network request only when some progress
     * was made, then resets the item to NORMAL with zero progress and stores that in the service
     * cache. Null and non-downloading items are left alone.
     */
    private void cancelDownload(MusicStoreInfoData item) {
        if (item == null) {
            return;
        }

        if (IMusicStoreClient.DownLoadState.DOWNLOADING == item.state) {
            if (item.musicProgress > 0) {
                RequestManager.instance().getCommonProcessor().cancelAll(item.musicUrl);
            }
            item.state = IMusicStoreClient.DownLoadState.NORMAL;
            item.musicProgress = 0;

            Axis.Companion
                    .getService(IMusicStoreCore.class)
                    .updateCacheMusicInfoState(item);
        }
    }

    /**
     * Clears the pending download so that later DownloadStateEvents are ignored, and zeroes and
     * hides the progress dialog if it is attached.
     */
    private void resetDownloadState() {
        pendingMusic = null;
        pendingAction = 0;
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0f);
            progressDialog.hide();
        }
    }

    /**
     * A null list changes nothing. isNew replaces the rows; otherwise the new rows are appended
     * after the existing ones. Both cases end with a full refresh.
     */
    public void setData(boolean isNew, List<MusicStoreInfoData> data) {
        if (data != null) {
            if (isNew) {
                mData.clear();
                mData.addAll(data);
            } else {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first row with the given id. Breaking right after the removal keeps the
     * loop from indexing past the shortened list.
     */
    public void removeItem(long id) {
        if (mData == null || mData.isEmpty()) {
            return;
        }

        int size = getItemCount();

        for (int i = 0; i < size; i++) {
            MusicStoreInfoData item = mData.get(i);
            if (item != null && id == item.id) {
                mData.remove(item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Resets every non-null row to the NORMAL play state in memory only, without calling the play
     * service, then redraws all rows.
     */
    public void resetPlayStates() {
        if (mData != null) {
            for (MusicStoreInfoData info : mData) {
                if (info != null && info.playState != IMusicStoreClient.PlayState.NORMAL) {
                    info.playState = IMusicStoreClient.PlayState.NORMAL;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The dialog and its listener are built once and reused. Cancelling the dialog stops the
     * pending download and clears pendingMusic. The cast needs the context to be a
     * FragmentActivity.
     */
    private void showDownloadProgress() {
        if (null == progressDialog) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(mContext.getString(R.string.loading))
                    .canceledOnTouchOutside(false)
                    .build();
            progressDialog.setListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onDismiss() {
                    MLog.debug("MusicStoreInfoNewAdapter", "onDismiss");
                }

                @Override
                public void onCancel() {
                    MLog.debug("MusicStoreInfoNewAdapter", "onCancel");
                    cancelDownload(pendingMusic);
                    resetDownloadState();
                }
            });
        }
        progressDialog.show((FragmentActivity) mContext, "MusicStore_download");
    }

    /**
     * 显示加载进度框
     */
    public void showLoading() {
        // Dismisses any earlier instance before showing again; the dialog itself is created once
        // and reused.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (null == loadingDialog) {
            loadingDialog = new VeLoadingDialog();
            loadingDialog.setCancelOutsize(false);
            loadingDialog.setFullScreen();
        }
        loadingDialog.show((FragmentActivity) mContext, "loading");
    }

    /**
     * 关闭加载进度框
     */
    public synchronized void dismissLoading() {
        // Does nothing when the dialog was never created or is not attached.
        if (loadingDialog == null) {
            return;
        }

        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payload binds go through bindItemWithPayloads so that the collection and play_prepare
        // payloads can narrow the rebind.
        bindItemWithPayloads(holder, position, payloads);
    }

    /**
     * Clips from time 0 for clipDuration only when the service requires a real clip and a positive
     * length is known; otherwise the downloaded file is returned directly. After clipping, the
     * activity is finished asynchronously in onClipSuccess.
     */
    private void clipAndFinish(MusicStoreInfoData data) {
        if (Axis.Companion
                .getService(IMusicStoreCore.class)
                .isNeedRealClip()
                && clipDuration > 0) {
            clipMusic(data, data.musicPath, 0, clipDuration);
        } else {
            finishWithMusic(data);
        }
    }

    /**
     * Builds the result intent with the music, start time 0 and its duration divided by 1000; a
     * getDuration of 15300 gives 15. From the main or push entry it launches the record screen,
     * and from any other entry it returns the intent as the activity result. The activity is
     * finished in both cases, and sourceFrom must not be null.
     */
    private void finishWithMusic(MusicStoreInfoData data) {
        Axis.Companion.getService(IMusicStoreCore.class).checkBeatConfig(data);
        Intent intent = new Intent();
        intent.putExtra("music_info", data);
        intent.putExtra("music_start_time", 0);

        int duration = Axis.Companion
                .getService(IMusicStoreCore.class)
                .getDuration(data.musicPath);
        MLog.info("MusicStoreInfoNewAdapter", "musicDuration :" + duration);
        intent.putExtra("music_record_duration", duration / 1000);
        if (sourceFrom.equals("music_from_main")
                || sourceFrom.equals("music_from_push")) {
            intent.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
            intent.putExtra("source_from", "99");
            mContext.startActivity(intent);
        } else {
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        }
        ((Activity) mContext).finish();
    }

    /**
     * Any prepare state other than 2 sets prepareState to 1 on every row in memory. Then only the
     * row of the music streamed from its URL, if any, is redrawn with the play_prepare payload;
     * other rows show the new value on their next bind.
     */
    @MessageBinding
    public void onMusicPrepareState(MusicPrepareEvent event) {
        int playId = event.state;
        if (2 != playId) {
            for (MusicStoreInfoData data : mData) {
                data.prepareState = 1;
            }
            if (null != playingMusic) {
                markPreparing(playingMusic.id);
            }
        }
    }

    /**
     * Sets prepareState 1 on the first row with this id and rebinds it with the play_prepare
     * payload.
     */
    public void markPreparing(long musicId) {
        if (mData == null || mData.isEmpty()) {
            return;
        }

        int size = getItemCount();

        for (int i = 0; i < size; i++) {
            MusicStoreInfoData item = mData.get(i);
            if (item != null && musicId == item.id) {
                item.prepareState = 1;
                notifyItemChanged(i, "play_prepare");
                break;
            }
        }
    }

    /**
     * Updates the first matching row's flag and rebinds it with the collection payload, which
     * refreshes only the collect icon.
     */
    public void onCollectionChanged(long id, boolean collected) {
        if (mData == null || mData.isEmpty()) {
            return;
        }

        int size = getItemCount();

        for (int i = 0; i < size; i++) {
            MusicStoreInfoData item = mData.get(i);
            if (item != null && id == item.id) {
                item.isCollected = collected ? 1 : 0;
                notifyItemChanged(i, "collection");
                break;
            }
        }
    }

    /**
     * Notifies only when there were rows to clear.
     */
    public void clearData() {
        if (!BlankUtil.isBlank(mData)) {
            mData.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the backing list itself, so changes made through it bypass the adapter's
     * notifications.
     */
    public List<MusicStoreInfoData> getData() {
        return mData;
    }

    /**
     * Disposes pending beat-config loads and leaves the Sly bus.
     */
    public void onDestroy() {
        disposables.dispose();
        Sly.Companion.unSubscribe(this);
        if (null != collectListener) {
            collectListener = null;
        }
    }

    @NonNull
    public ItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_music_item_v2, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Binds by the holder's current adapter position rather than the position argument. A
     * collection payload updates only the collect icon and returns. A play_prepare payload
     * refreshes the cover and then continues into the full bind below. Each full bind stores the
     * row data as view tags and installs fresh click listeners, which read the data back from
     * those tags.
     */
    public void bindItemWithPayloads(@NonNull final ItemViewHolder holder1, final int position, List<Object> payloads) {
        final ItemViewHolder holder = holder1;
        int pos = holder.getAdapterPosition();
        final MusicStoreInfoData info = mData.get(pos);

        if (payloads != null && payloads.contains("collection")) {
            holder.collectView.setSelected(info.isCollected());
            return;
        }

        if (payloads != null && payloads.contains("play_prepare")) {
            if (holder.coverContainer != null) {
                holder.coverContainer.setCoverState(info.imgUrl, info.prepareState, info.playState);
            }
        }

        // With showPosition set, the row index is written into the shared data object; otherwise
        // -1 is written.
        if (showPosition) {
            info.position = pos;
        } else {
            info.position = -1;
        }
        // The root and cover use a keyed tag because the plain tag of the item view already holds
        // the ItemViewHolder that refreshItem reads.
        holder.rootView.setTag(R.id.music_store_info_container_clicked, info);
        holder.coverContainer.setTag(R.id.music_store_info_container_clicked, info);
        holder.shootButton.setTag(info);
        holder.collectView.setTag(info);
        holder.actionButton.setTag(info);
        holder.nameView.setText(StringUtils.getHighlightText(info.name, Axis.Companion
                .getService(IMusicStoreCore.class).getMusicStoreSearchKey()));
        holder.timeView.setText(formatDuration(info.musicDuration));

        if (StringUtils.isEmpty(info.lyricUrl)) {
            holder.lyricView.setVisibility(View.GONE);
        } else {
            holder.lyricView.setVisibility(View.VISIBLE);
        }

        updateItemView(holder, info);

        // The adapter leaves isCollected unchanged here and only passes the tagged row to the
        // listener, if one is set.
        holder.collectView.setOnClickListener(v -> {
            if (null != collectListener) {
                collectListener.onCollected((MusicStoreInfoData) v.getTag());
            }
        });

        // Shoot button. If the file is downloaded and exists, it stops playback and posts a
        // MusicClipEvent. When the beat config is not cached but a config path exists, it first
        // loads the config behind a loading dialog. Otherwise, after the network check, it starts
        // a download with pending action 2.
        holder.shootButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                final MusicStoreInfoData data = (MusicStoreInfoData) v.getTag();
                if (data == null) {
                    return;
                }
                MLog.info("MusicStoreInfoNewAdapter", "onNoDoubleClick : " + System.currentTimeMillis() + ",v : " + v);
                if (IMusicStoreClient.DownLoadState.FINISH == data.state && FileUtil.isFileExist(data.musicPath)) {
                    if (IMusicStoreClient.PlayState.PLAY == data.playState) {
                        togglePlay(data, false);
                    }

                    if (BeatConfigRepository
                            .getInstance()
                            .getCachedBeatConfig(data.id) == null && !BlankUtil.isBlank(data.beatConfigPath)) {
                        showLoading();
                        // Success and failure both dismiss the loading dialog and post the same
                        // MusicClipEvent, so a failed config load does not stop the flow.
                        Disposable subscribe = BeatConfigRepository
                                .getInstance()
                                .loadBeatConfig(data.id, data.beatConfigPath)
                                .subscribe(musicBeatConfig -> onBeatConfigLoaded(data, musicBeatConfig),
                                        throwable -> onBeatConfigFailed(data, throwable));
                        disposables.add(subscribe);
                    } else {
                        Sly.Companion.postMessage((new MusicClipEvent(data)).withSource(recordSource));
                    }
                } else {
                    if (!checkNetwork()) {
                        return;
                    }
                    // toggleDownload returns false when the row was already downloading; the tap
                    // then cancels that download instead of starting another.
                    if (toggleDownload(holder, data)) {
                        Axis.Companion.getService(IMusicStoreCore.class).startDownloadMusic(data, false);
                        pendingMusic = data;
                        pendingAction = 2;
                        showDownloadProgress();
                    }
                }
            }

            private void onBeatConfigLoaded(MusicStoreInfoData data, MusicBeatConfig musicBeatConfig) throws Exception {
                dismissLoading();
                Sly.Companion.postMessage((new MusicClipEvent(data)).withSource(recordSource));
            }

            private void onBeatConfigFailed(MusicStoreInfoData data, Throwable throwable) throws Exception {
                MLog.error("MusicStoreInfoNewAdapter", "getMusicBeatConfig ", throwable);
                dismissLoading();
                Sly.Companion.postMessage((new MusicClipEvent(data)).withSource(recordSource));
            }

            @Override
            protected void onClickIgnored() {
            }
        });

        // Row tap toggles playback. The network is checked only when starting a track whose file
        // is not on disk, and a missing file makes togglePlay stream from the URL.
        holder.rootView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                MusicStoreInfoData data = (MusicStoreInfoData) v.getTag(R.id.music_store_info_container_clicked);
                if (data == null) {
                    return;
                }

                boolean isPlaying = IMusicStoreClient.PlayState.PLAY == data.playState;
                if (!isPlaying && !FileUtil.isFileExist(data.musicPath)) {
                    if (!checkNetwork()) {
                        return;
                    }
                }
                // Marks the tap as coming from the row; the cover listener below differs only in
                // setting this to true.
                coverTriggered = false;
                togglePlay(data, !FileUtil.isFileExist(data.musicPath));
            }

            @Override
            protected void onClickIgnored() {
            }
        });

        // Action button. A finished download with an existing file shows the progress dialog and
        // clips or finishes at once. Otherwise it toggles the download with pending action 1, so
        // completion later goes through clipAndFinish.
        holder.actionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                final MusicStoreInfoData data = (MusicStoreInfoData) v.getTag();
                if (data == null) {
                    return;
                }

                if (IMusicStoreClient.DownLoadState.FINISH == data.state
                        && YYFileUtils.isFileExisted(data.musicPath)) {
                    showDownloadProgress();
                    clipAndFinish(data);
                } else {
                    if (!checkNetwork()) {
                        return;
                    }
                    if (toggleDownload(holder, data)) {
                        Axis.Companion.getService(IMusicStoreCore.class).startDownloadMusic(data, false);
                        pendingMusic = data;
                        pendingAction = 1;
                        showDownloadProgress();
                    }
                }
            }

            @Override
            protected void onClickIgnored() {
            }
        });

        holder.coverContainer.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                MusicStoreInfoData data = (MusicStoreInfoData) v.getTag(R.id.music_store_info_container_clicked);
                if (data == null) {
                    return;
                }

                boolean isPlaying = IMusicStoreClient.PlayState.PLAY == data.playState;
                if (!isPlaying && !FileUtil.isFileExist(data.musicPath)) {
                    if (!checkNetwork()) {
                        return;
                    }
                }
                coverTriggered = true;
                togglePlay(data, !FileUtil.isFileExist(data.musicPath));
            }

            @Override
            protected void onClickIgnored() {
            }
        });
    }

    /**
     * Records whether the last play toggle came from the cover (true) or the row (false); it is
     * set just before togglePlay.
     */
    public boolean coverTriggered = false;

    /**
     * Full bind with no payloads.
     */
    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        bindItemWithPayloads(holder, position, null);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * When true, each bind writes the row index into the data object's position field.
     */
    public boolean showPosition;

    /**
     * The id is the row position, so it changes when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows a toast when no network is available and returns the result so that callers can stop
     * early.
     */
    public boolean checkNetwork() {
        boolean capable = NetworkUtils.isNetworkAvailable(mContext);
        if (!capable) {
            ToastUtil.showToast(mContext.getString(R.string.str_network_not_capable));
        }
        return capable;
    }

    /**
     * While the row is downloading, the bottom area, shoot button and singer line keep their
     * current visibility. PLAY and STOP show the bottom area and shoot button, and show the singer
     * line only when an author name exists; with an empty author name it keeps whatever visibility
     * it had. NORMAL and other states hide all three. The cover and collect icon are refreshed in
     * every case.
     */
    private void updateItemView(@NonNull ItemViewHolder holder, @NonNull MusicStoreInfoData info) {
        if (holder == null || info == null) {
            return;
        }

        if (info.state != IMusicStoreClient.DownLoadState.DOWNLOADING) {
            if (IMusicStoreClient.PlayState.NORMAL == info.playState) {
                holder.bottomView.setVisibility(View.GONE);
                holder.shootButton.setVisibility(View.GONE);
                holder.singerView.setVisibility(View.GONE);
            } else if (IMusicStoreClient.PlayState.PLAY == info.playState) {
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.shootButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    holder.singerView.setVisibility(View.VISIBLE);
                    holder.singerView.setText(mContext.getString(R.string.upload_singer_name, info.authorName));
                }
            } else if (IMusicStoreClient.PlayState.STOP == info.playState) {
                holder.bottomView.setVisibility(View.VISIBLE);
                holder.shootButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    holder.singerView.setVisibility(View.VISIBLE);
                    holder.singerView.setText(mContext.getString(R.string.upload_singer_name, info.authorName));
                }
            } else {
                holder.bottomView.setVisibility(View.GONE);
                holder.shootButton.setVisibility(View.GONE);
                holder.singerView.setVisibility(View.GONE);
            }
        }

        holder.coverContainer.setCoverState(info.imgUrl, info.prepareState, info.playState);
        MLog.debug("MusicStoreInfoNewAdapter", "info.state = " + info.state);
        // The progress dialog follows this row only while it is the pending download; for example,
        // musicProgress 80 sets 0.8.
        if (pendingMusic != null && info.id == pendingMusic.id && IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            if (progressDialog != null && progressDialog.isAdded()) {
                MLog.debug("MusicStoreInfoNewAdapter", "info.musicProgress = " + info.musicProgress);
                progressDialog.setProgress(info.musicProgress / 100f);
                progressDialog.setProgressText(mContext.getString(R.string.loading));
            }
        }

        if (null != holder.collectView) {
            holder.collectView.setSelected(info.isCollected());
        }
    }

    /**
     * PLAY flips to STOP, and any other state flips to PLAY; the cache is updated before playback
     * starts. With onlyPlayPath the music is streamed by URL and, when starting, is marked
     * prepareState 2 and kept as playingMusic. Otherwise the local file is played and playingMusic
     * is cleared. Afterwards every other non-NORMAL row is reset.
     */
    private void togglePlay(MusicStoreInfoData data, boolean onlyPlayPath) {
        if (IMusicStoreClient.PlayState.PLAY == data.playState) {
            data.playState = IMusicStoreClient.PlayState.STOP;
        } else {
            data.playState = IMusicStoreClient.PlayState.PLAY;
        }
        Axis.Companion
                .getService(IMusicStoreCore.class)
                .updateCacheMusicInfoPlayState(data);

        if (onlyPlayPath) {
            Axis.Companion
                    .getService(IMusicStoreCore.class)
                    .playMusic(data.musicUrl, data.playState == IMusicStoreClient.PlayState.PLAY);
            if (data.playState == IMusicStoreClient.PlayState.PLAY) {
                data.prepareState = 2;
                playingMusic = data;
            }
        } else {
            playingMusic = null;
            Axis.Companion.getService(IMusicStoreCore.class).playMusic(data.musicPath, data.playState == IMusicStoreClient.PlayState.PLAY);
        }
        Axis.Companion.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(data);

        updatePlayingState(data);
    }

    /**
     * 更新播放状态
     */
    private void updatePlayingState(MusicStoreInfoData item) {
        // At most one row stays non-NORMAL. Every other row not already NORMAL is set to NORMAL,
        // and those rows plus the toggled one are redrawn one by one.
        List<MusicStoreInfoData> changedItems = new ArrayList<>();
        for (MusicStoreInfoData tmp : mData) {
            if (tmp.id != item.id
                    && tmp.playState != IMusicStoreClient.PlayState.NORMAL) {
                tmp.playState = IMusicStoreClient.PlayState.NORMAL;
                changedItems.add(tmp);
            }
        }
        changedItems.add(item);
        notifyItemsChanged(changedItems);
    }

    /**
     * Looks up each changed item's current row by id and rebinds the first match; items no longer
     * in the list are skipped. The cost is the number of changed items times the list size.
     */
    private void notifyItemsChanged(List<MusicStoreInfoData> changedItems) {
        if (BlankUtil.isBlank(changedItems)) {
            return;
        }

        for (MusicStoreInfoData data : changedItems) {
            long id = data.id;
            int size = getItemCount();

            for (int i = 0; i < size; i++) {
                MusicStoreInfoData item = mData.get(i);
                if (item != null && id == item.id) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * A downloading item is cancelled, with the request itself cancelled only when progress is
     * above 0. It is reset to NORMAL with 0 progress, and false is returned. Any other state is
     * marked DOWNLOADING and true is returned so that the caller starts the download. Both paths
     * save the state to the cache and redraw the row.
     */
    public boolean toggleDownload(@NonNull ItemViewHolder holder, @NonNull MusicStoreInfoData info) {
        boolean isDownloading = false;
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            if (info.musicProgress > 0) {
                RequestManager.instance()
                        .getCommonProcessor()
                        .cancelAll(info.musicUrl);
            }
            info.state = IMusicStoreClient.DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.Companion
                    .getService(IMusicStoreCore.class)
                    .updateCacheMusicInfoState(info);
            updateItemView(holder, info);
        } else {
            info.state = IMusicStoreClient.DownLoadState.DOWNLOADING;
            isDownloading = true;
            Axis.Companion
                    .getService(IMusicStoreCore.class)
                    .updateCacheMusicInfoState(info);
            updateItemView(holder, info);
        }
        return isDownloading;
    }

    /**
     * 刷新Item
     */
    public void refreshItem(View container, MusicStoreInfoData data) {
        // Redraws only when the container's tag is an ItemViewHolder, which the holder sets on its
        // item view.
        if (container != null) {
            if (container.getTag() instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder) container.getTag();
                updateItemView(holder, data);
            }
        }
    }

    /**
     * Formats seconds as mm:ss, with minutes not capped at 59: 125 gives 02:05 and 3725 gives
     * 62:05.
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        if (minutes > 0) {
            seconds = seconds % (minutes * 60);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 剪辑歌曲
     */
    private void clipMusic(final MusicStoreInfoData model, String srcPath, int startTime, int duration) {
        // The clipper is created once and its listener is rebound for each clip.
        if (clipper == null) {
            clipper = new MusicClipper();
        }
        // The output path is stored on the model before clipping starts, so onClipSuccess passes
        // it on through finishWithMusic.
        String outPath = getClipPath(srcPath, startTime, duration);
        model.musiClipPath = outPath;
        // The emitter body, which binds the listener and runs the clip, runs on the io scheduler,
        // while progress, failure and success are observed on the main thread. startTime is
        // divided by 1000 before being passed, and duration is passed unchanged.
        Observable
                .create((ObservableEmitter<Float> emitter) -> {
                    bindClipListener(emitter);
                    clipper.clip(srcPath, startTime / 1000f, duration,outPath);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(MusicStoreInfoNewAdapter::onClipProgress,
                        this::onClipFailed,
                        () -> onClipSuccess(model));
    }

    /**
     * Maps the clipper callbacks onto the Observable: progress goes to onNext, an error to onError
     * with its message, and the end to onComplete; extra info is ignored. It runs before clip, so
     * the listener is in place when clipping begins.
     */
    private void bindClipListener(ObservableEmitter<Float> emitter) throws Exception {
        clipper.setMediaListener(new com.ycloud.api.process.IMediaListener() {
            @Override
            public void onProgress(float v) {
                emitter.onNext(v);
            }

            @Override
            public void onError(int code, String msg) {
                emitter.onError(new Exception(msg));
            }

            @Override
            public void onEnd() {
                emitter.onComplete();
            }

            @Override
            public void onExtraInfo(int type, String extraInfo) {
            }
        });
    }

    private static void onClipProgress(Float progress) throws Exception {
    }

    /**
     * Shows a failure toast, then zeroes and hides the progress dialog if it is attached.
     */
    private void onClipFailed(Throwable throwable) throws Exception {
        ToastUtil.showToast(R.string.crop_music_fail);
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0f);
            progressDialog.hide();
        }
    }

    /**
     * Finishes the activity with the model, whose musiClipPath was set in clipMusic.
     */
    private void onClipSuccess(MusicStoreInfoData model) throws Exception {
        Logger.i("MusicStoreInfoNewAdapter", "clipmsuicsuccess===" + model.id);
        finishWithMusic(model);
    }

    /**
     * Returns the same file name under the musicstore cache directory on every call, whatever the
     * source path and times. If resolving the cache path throws IOException, it falls back to the
     * app root directory.
     */
    private String getClipPath(String path, int startTime, int duration) {
        String musicPath = "template_clip.wav";
        File outputFile = null;
        try {
            String outputFileName = CacheFileResolver.getCacheFilePath("musicstore", musicPath);
            return outputFileName;
        } catch (IOException e) {
            e.printStackTrace();
            outputFile = new File(BasicConfig.getInstance().getRootDir(), musicPath);
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Looks up the row's child views once and tags the item view with the holder itself, which
     * refreshItem relies on.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        MusicConverContainerLayout coverContainer;
        TextView singerView;
        TextView timeView;
        ImageView collectView;
        View bottomView;
        TextView actionButton;
        ImageView shootButton;
        TextView lyricView;
        TextView nameView;
        View rootView;

        ItemViewHolder(View view) {
            super(view);
            coverContainer = view.findViewById(R.id.music_cover_container);
            nameView = view.findViewById(R.id.music_name);
            lyricView = view.findViewById(R.id.music_lyric);
            shootButton = view.findViewById(R.id.musicShoot);
            actionButton = view.findViewById(R.id.musicAction);
            bottomView = view.findViewById(R.id.musicBottom);
            collectView = view.findViewById(R.id.collect);
            timeView = view.findViewById(R.id.music_time);
            singerView = view.findViewById(R.id.upload_music_singer_tv);
            rootView = view;
            itemView.setTag(this);
        }

    }

    /**
     * Called with the tapped row's data when its collect icon is clicked.
     */
    public interface CollectListener {
        void onCollected(MusicStoreInfoData data);
    }

}
