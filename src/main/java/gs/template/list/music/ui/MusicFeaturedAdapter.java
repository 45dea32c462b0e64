/*
 * Drives a RecyclerView list of music entries: it binds each row, starts and stops preview
 * playback, downloads tracks, and hands a chosen track back to the calling screen either as is or
 * after clipping it. Row clicks change the shared MusicStoreInfoData objects (playState, state,
 * prepareState, isCollected) and then ask the adapter to rebind; bus events subscribed in the
 * constructor update the same objects from outside. One download at a time is tracked through
 * downloadingMusic and downloadAction, and the progress dialog reflects it until the finish, error
 * or cancel path resets them. The beat-config loads and the clip job are kept in a disposable
 * container that onDestroy disposes along with the bus subscription.
 */
package gs.template.list.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ycloud.api.process.IMediaListener;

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

public class MusicFeaturedAdapter extends BaseQuickAdapter {

    /**
     * Must be an Activity for the result path and a FragmentActivity for the dialogs, since both
     * are reached through casts of this field.
     */
    private Context mContext;

    private CollectListener collectListener;
    private ProgressLoadingDialog progressDialog;
    private VeLoadingDialog loadingDialog;

    /**
     * Set only when the context is a MusicStoreActivity; returnMusicResult calls equals on it, so
     * other contexts must not reach that path.
     */
    private String sourceFrom;

    /**
     * Stays 0 unless the context is a MusicStoreActivity, and at 0 openClippedMusic skips
     * clipping.
     */
    private int maxClipSeconds;

    /**
     * The one entry whose download the progress dialog follows; download events for any other id
     * are ignored.
     */
    private MusicStoreInfoData downloadingMusic;
    private int downloadAction; // 1 = action button, 2 = shoot button
    private int downloadRetryCount = 0;

    /**
     * Set only while a track streams from its URL; onMusicPrepareState uses it to find the row
     * whose cover must be refreshed.
     */
    private MusicStoreInfoData playingMusic;
    public boolean showPosition;
    public boolean isCoverPlay = false;
    private CompositeDisposable disposables = new CompositeDisposable();
    MusicClipper clipper;

    public MusicFeaturedAdapter(Context context) {
        super(R.layout.layout_music_item_v2);
        this.mContext = context;
        if (this.mContext != null && this.mContext instanceof MusicStoreActivity) {
            this.sourceFrom = ((MusicStoreActivity) this.mContext).getSourceFrom();
            this.maxClipSeconds = ((MusicStoreActivity) this.mContext).getMaxClipSeconds();
        }
        mData = new ArrayList<>();
        // Registers this adapter on the bus so the @MessageBinding handlers run; onDestroy must be
        // called to unregister it.
        Sly.Companion.subscribe(this);
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object object) {
        convertItem(baseViewHolder, (MusicStoreInfoData) object);
    }

    /**
     * Routes every bind through bindPartial so a "playprepar" payload can refresh only the cover.
     */
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List payloads) {
        bindPartial(holder, position, payloads);
    }


    public void updateCollectState(long id, boolean isCollected) {
        // Searches from index 0 up to getItemCount(), which includes the header rows, and stops at
        // the first entry with the id; the notified row is shifted by the header count, so with 1
        // header a match at data index 2 refreshes row 3 with the "collection" payload.
        if (null != this.mData && !this.mData.isEmpty()) {
            int size = getItemCount();
            for (int index = 0; index < size; index++) {
                MusicStoreInfoData musicStoreInfoData = (MusicStoreInfoData) getItem(index);
                if (musicStoreInfoData != null && id == musicStoreInfoData.id) {
                    musicStoreInfoData.isCollected = isCollected ? 1 : 0;
                    notifyItemChanged(index + getHeaderLayoutCount(), "collection");
                    break;
                }
            }
        }
    }

    public void setMusicList(boolean isClearnOldData, List<MusicStoreInfoData> musicStoreList) {
        // A null list leaves the data untouched and sends no notification, even when clearing was
        // asked for.
        if (musicStoreList != null) {
            if (isClearnOldData) {
                this.mData.clear();
                this.mData.addAll(musicStoreList);
            } else {
                this.mData.addAll(musicStoreList);
            }
            notifyDataSetChanged();
        }
    }

    public List<MusicStoreInfoData> getMusicList() {
        // Returns the adapter's own backing list, so changes made by the caller change the rows
        // without any notification being sent.
        return this.mData;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever items are inserted or
        // removed above it.
        return position;
    }

    protected void convertItem(BaseViewHolder baseHolder, final MusicStoreInfoData item) {
        final int position = baseHolder.getAdapterPosition();
        final View convertView = baseHolder.getConvertView();

        MusicFeaturedViewHolder holder;
        // The holder is cached in the row view's tag, so each recycled view builds its
        // MusicFeaturedViewHolder only once.
        if (convertView.getTag() instanceof MusicFeaturedViewHolder) {
            holder = (MusicFeaturedViewHolder) convertView.getTag();
        } else {
            holder = new MusicFeaturedViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Passes null payloads, so this call always runs the full bind.
        this.bindItemViews(holder, position, item, null);
    }

    public void bindPartial(@NonNull BaseViewHolder baseHolder, int position, @NonNull List<Object> payloads) {

        // The "playprepar" payload comes from refreshPrepareState and redraws only the cover,
        // leaving text, tags and listeners as they are.
        if (payloads != null && payloads.contains("playprepar")) {
            final int adapterPosition = baseHolder.getAdapterPosition();
            final View convertView = baseHolder.getConvertView();

            MusicFeaturedViewHolder holder;
            if (convertView.getTag() instanceof MusicFeaturedViewHolder) {
                holder = (MusicFeaturedViewHolder) convertView.getTag();
            } else {
                holder = new MusicFeaturedViewHolder(convertView);
                convertView.setTag(holder);
            }
            // The adapter position counts header rows, so the header count is subtracted; with 1
            // header, adapter position 3 reads data index 2.
            MusicStoreInfoData storeInfo = (MusicStoreInfoData) mData.get(adapterPosition - getHeaderLayoutCount());
            if (storeInfo != null) {
                holder.coverContainer.setCoverState(storeInfo.imgUrl, storeInfo.prepareState, storeInfo.playState);
            }
            return;

        }

        // Any other payload, or none, takes the library's normal bind, which ends in convert and a
        // full bindItemViews.
        super.onBindViewHolder((BaseViewHolder) baseHolder, position, payloads);
    }


    public void bindItemViews(@NonNull MusicFeaturedViewHolder viewHolder, int position, MusicStoreInfoData item, List<Object> payloads) {
        // With a "collection" payload only the collect button's selected state is redrawn.
        if (payloads != null && payloads.contains("collection")) {
            viewHolder.collectButton.setSelected(item.isCollected());
            return;
        }

            // A position of -1 is stored on the item when showPosition is off.
            if (showPosition) {
                item.position = position;
            } else {
                item.position = -1;
            }
            // The item is stored in the tags of the views that get click listeners; each listener
            // reads it back from the tag rather than from the bound item.
            viewHolder.itemRoot.setTag(R.id.music_store_info_container_clicked, item);
            viewHolder.coverContainer.setTag(R.id.music_store_info_container_clicked, item);
            viewHolder.shootButton.setTag(item);
            viewHolder.collectButton.setTag(item);
            viewHolder.actionButton.setTag(item);
            // The name is highlighted against the current search key held by the music-store
            // service.
            viewHolder.nameText.setText(StringUtils.getHighlightText(item.name, Axis.Companion.getService(IMusicStoreCore.class).getMusicStoreSearchKey()));
            viewHolder.timeText.setText(formatDuration(item.musicDuration));
            if (StringUtils.isEmpty(item.lyricUrl)) {
                viewHolder.lyricText.setVisibility(View.GONE);
            } else {
                viewHolder.lyricText.setVisibility(View.VISIBLE);
            }
            updatePlayState(viewHolder, item);

            MusicFeaturedAdapter adapter = this;
            // Delegates to onCollectClick, which does nothing while no CollectListener is set.
            viewHolder.collectButton.setOnClickListener(v -> adapter.onCollectClick(v));
            viewHolder.shootButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    MusicStoreInfoData info = (MusicStoreInfoData) v.getTag();
                    if (info == null) {
                        return;
                    }
                    MLog.info("MusicFeaturedAdapter", "onNoDoubleClick : " + System.currentTimeMillis() + ",v : " + v);
                    // The shoot path uses the local file only when the download is marked FINISH
                    // and the file is still on disk; otherwise it downloads first.
                    if (IMusicStoreClient.DownLoadState.FINISH == info.state && FileUtil.isFileExist(info.musicPath)) {
                        // Preview playback is stopped before moving to the clip step.
                        if (IMusicStoreClient.PlayState.PLAY == info.playState) {
                            togglePlay(info, false);
                        }


                        // The beat config is loaded first only when none is cached for this id and
                        // a path is known; otherwise the clip event is posted at once.
                        if (BeatConfigRepository.getInstance().getCachedBeatConfig(info.id) == null
                                && !BlankUtil.isBlank(info.beatConfigPath)) {
                            showLoadingDialog();
                            // The load is added to disposables so onDestroy cancels it if the
                            // adapter goes away mid-load.
                            Disposable disposable = BeatConfigRepository.getInstance().loadBeatConfig(info.id, info.beatConfigPath)
                                    .subscribe(
                                            beatConfig -> onBeatConfigLoaded(info, beatConfig),
                                            e -> onBeatConfigError(info, e));
                            disposables.add(disposable);
                        } else {
                            Sly.Companion.postMessage(new MusicClipEvent(info).withSource("2"));
                        }
                    } else {
                        // Nothing happens without a network, and checkNetwork has already shown a
                        // toast.
                        if (!checkNetwork()) {
                            return;
                        }
                        // toggleDownload returns true only when it has just marked the entry
                        // DOWNLOADING; on false it has cancelled a running download and no new one
                        // starts.
                        if (toggleDownload(viewHolder, info)) {
                            Axis.Companion.getService(IMusicStoreCore.class).startDownloadMusic(info, false);
                            downloadingMusic = info;
                            // Action 2 makes refreshMusicDownloadState post a clip event once this
                            // download finishes.
                            downloadAction = 2;
                            showDownloadDialog();
                        }
                    }
                }

                private void onBeatConfigLoaded(MusicStoreInfoData info, MusicBeatConfig beatConfig) throws Exception {
                    dismissLoadingDialog();
                    Sly.Companion.postMessage(new MusicClipEvent(info).withSource("2"));
                }

                // A failed load still posts the clip event, so the clip step runs without the beat
                // config instead of stopping.
                private void onBeatConfigError(MusicStoreInfoData info, Throwable throwable) throws Exception {
                    MLog.error("MusicFeaturedAdapter", "getMusicBeatConfig ", throwable);
                    dismissLoadingDialog();
                    Sly.Companion.postMessage(new MusicClipEvent(info).withSource("2"));
                }

                @Override
                protected void onClickIgnored() {

                }
            });
            viewHolder.itemRoot.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    MusicStoreInfoData info = (MusicStoreInfoData) v.getTag(R.id.music_store_info_container_clicked);
                    if (info == null) {
                        return;
                    }
                    // The network is checked only when playback would start and no local file
                    // exists, so stopping or playing a downloaded file works offline.
                    if (info.playState != IMusicStoreClient.PlayState.PLAY && !FileUtil.isFileExist(info.musicPath)
                            && !checkNetwork()) {
                        return;
                    }
                    // Records that playback was started from the row, not from the cover.
                    isCoverPlay = false;
                    // With no local file togglePlay streams the URL; otherwise it plays the file
                    // at musicPath.
                    togglePlay(info, !FileUtil.isFileExist(info.musicPath));
                }

                @Override
                protected void onClickIgnored() {

                }
            });

            viewHolder.actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    MusicStoreInfoData info = (MusicStoreInfoData) v.getTag();
                    if (info == null) {
                        return;
                    }

                    // A downloaded file is returned straight away (clipped first if required);
                    // otherwise the track is downloaded with action 1 and returned when
                    // refreshMusicDownloadState sees it finish.
                    if (IMusicStoreClient.DownLoadState.FINISH == info.state && YYFileUtils.isFileExisted(info.musicPath)) {
                        // The dialog is shown before openClippedMusic so it can show clip
                        // progress; returnMusicResult finishes the Activity.
                        showDownloadDialog();
                        openClippedMusic(info);
                    } else {
                        if (!checkNetwork()) {
                            return;
                        }
                        if (toggleDownload(viewHolder, info)) {
                            Axis.Companion.getService(IMusicStoreCore.class).startDownloadMusic(info, false);
                            downloadingMusic = info;
                            downloadAction = 1;
                            showDownloadDialog();
                        }
                    }
                }

                @Override
                protected void onClickIgnored() {

                }
            });

            viewHolder.coverContainer.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    MusicStoreInfoData info = (MusicStoreInfoData) v.getTag(R.id.music_store_info_container_clicked);
                    if (info == null) {
                        return;
                    }
                    if (info.playState != IMusicStoreClient.PlayState.PLAY && !FileUtil.isFileExist(info.musicPath)
                            && !checkNetwork()) {
                        return;
                    }
                    // Same as a row click, except it records that playback was started from the
                    // cover.
                    isCoverPlay = true;
                    togglePlay(info, !FileUtil.isFileExist(info.musicPath));
                }

                @Override
                protected void onClickIgnored() {

                }
            });

    }

    private void onCollectClick(View v) {
        CollectListener collector = this.collectListener;
        if (collector != null) {
            collector.onCollected((MusicStoreInfoData) v.getTag());
        }
    }


    @Override
    public int getItemCount() {
        // Counts header rows but not footers, so positions past the header are data indexes plus
        // getHeaderLayoutCount().
        return mData.size() + getHeaderLayoutCount();
    }

    private void showDownloadDialog() {
        // The dialog and its listener are built once and reused by later downloads.
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .text(mContext.getString(R.string.loading))
                    .canceledOnTouchOutside(false)
                    .build();
            progressDialog.setListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onDismiss() {
                    MLog.debug("MusicFeaturedAdapter", "onDismiss");
                }

                // Cancelling the dialog stops the tracked download and clears the tracking, so
                // later events for that track are ignored.
                @Override
                public void onCancel() {
                    MLog.debug("MusicFeaturedAdapter", "onCancel");
                    cancelDownload(downloadingMusic);
                    resetDownloadState();
                }
            });
        }
        progressDialog.show((FragmentActivity) mContext, "MusicStore_download");
    }

    public void showLoadingDialog() {
        // An already shown dialog is dismissed first so it can be shown again under the same tag.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loadingDialog == null) {
            loadingDialog = new VeLoadingDialog();
            loadingDialog.setCancelOutsize(false);
            loadingDialog.setFullScreen();
        }
        loadingDialog.show((FragmentActivity) mContext, "loading");
    }

    public synchronized void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Dismisses only while the dialog is attached, so calling this when nothing is shown does
        // nothing.
        if (loadingDialog.isAdded()) {
            loadingDialog.dismiss();
        }
    }

    private void openClippedMusic(MusicStoreInfoData item) {
        // A real clip runs only when the service asks for one and a positive limit came from
        // MusicStoreActivity; it always starts at 0 and lasts maxClipSeconds.
        if (Axis.Companion.getService(IMusicStoreCore.class).isNeedRealClip() && maxClipSeconds > 0) {
            clipMusic(item, item.musicPath, 0, maxClipSeconds);
        } else {
            returnMusicResult(item);
        }
    }

    //Return music result
    private void returnMusicResult(MusicStoreInfoData storeInfoData) {
        // The service's checkBeatConfig is called for the track before the result is built.
        Axis.Companion.getService(IMusicStoreCore.class).checkBeatConfig(storeInfoData);


        Intent resultData = new Intent();
        resultData.putExtra("music_info", storeInfoData);

        resultData.putExtra("music_start_time", 0);
        int musicDuration = Axis.Companion.getService(IMusicStoreCore.class).getDuration(storeInfoData.musicPath);
        MLog.info("MusicFeaturedAdapter", "musicDuration :" + musicDuration);

        // The duration is divided by 1000 before it is stored, so a value of 30500 is stored as
        // 30.
        resultData.putExtra("music_record_duration", musicDuration / 1000);

        // For these two sources RecordActivity is started with the track; for any other source the
        // track goes back to the caller as the result. Either way this Activity then finishes.
        if (sourceFrom.equals("music_from_main") || sourceFrom.equals("music_from_push")) {
            resultData.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
            resultData.putExtra("source_from", "99");
            mContext.startActivity(resultData);
        } else {
            ((Activity) mContext).setResult(Activity.RESULT_OK, resultData);
        }

        ((Activity) mContext).finish();
    }



    @MessageBinding
    public void onMusicPrepareState(MusicPrepareEvent mpe) {
        // Any state other than 2 sets every entry's prepareState to 1; togglePlay sets 2 when a
        // URL stream starts, so only the playing row is redrawn, with the "playprepar" payload.
        if (2 != mpe.state) {
            for (Object object : this.mData) {
                MusicStoreInfoData data = (MusicStoreInfoData) object;
                data.prepareState = 1;
            }
            if (playingMusic != null) {
                refreshPrepareState(playingMusic.id);
            }
        }
    }

    public void refreshPrepareState(long id) {
        // Unlike updateCollectState, this loops over the data list alone and adds the header count
        // when notifying.
        if (null != this.mData && !this.mData.isEmpty()) {
            int size = mData.size();
            for (int index = 0; index < size; index++) {
                MusicStoreInfoData musicStoreInfoData = (MusicStoreInfoData) mData.get(index);
                if (musicStoreInfoData != null && id == musicStoreInfoData.id) {
                    musicStoreInfoData.prepareState = 1;
                    // A failed notification is logged and swallowed so the bus handler does not
                    // throw.
                    try {
                        notifyItemChanged(index + getHeaderLayoutCount(), "playprepar");
                    } catch (Exception e) {
                        Logger.e("MusicFeaturedAdapter", "fresh fail");
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @MessageBinding
    public void onMusicFavoriteEvent(MusicEventMessage event) {

        // Only an event with code 0 changes anything; eventType 0 marks the first matching id
        // collected and 1 uncollected, while any other type changes nothing but still redraws the
        // whole list.
        for (Object object : mData) {
            MusicStoreInfoData musicStoreInfoData = (MusicStoreInfoData) object;

            if (event.code == 0 && musicStoreInfoData.id == event.musicId) {
                if (event.eventType == 0) {
                    musicStoreInfoData.isCollected = 1;
                } else if (event.eventType == 1) {
                    musicStoreInfoData.isCollected = 0;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }


    @MessageBinding
    public void refreshMusicDownloadState(DownloadStateEvent event) {
        // Events are ignored unless a download is being tracked and the event's id matches it.
        if (event.getMusic() == null) {
            return;
        }
        if (downloadingMusic == null) {
            return;
        }
        if (event.getMusic().id == downloadingMusic.id) {
            if (event.getMusic().state == IMusicStoreClient.DownLoadState.FINISH) {
                // FINISH carries out the click that started the download: action 1 returns the
                // track (clipped if needed), action 2 stops preview and posts the clip event.
                if (downloadAction == 1) {
                    openClippedMusic(event.getMusic());
                } else if (downloadAction == 2) {
                    if (IMusicStoreClient.PlayState.PLAY == event.getMusic().playState) {
                        togglePlay(event.getMusic(), false);
                    }
                    Sly.Companion.postMessage(new MusicClipEvent(event.getMusic()).withSource("2"));
                    Axis.Companion.getService(IMusicStoreCore.class).checkBeatConfig(event.getMusic());
                }
                // Tracking is cleared after FINISH or ERROR, so later events for this id are
                // ignored.
                resetDownloadState();
            } else if (event.getMusic().state == IMusicStoreClient.DownLoadState.ERROR) {

                resetDownloadState();
            } else if (event.getMusic().state == IMusicStoreClient.DownLoadState.DOWNLOADING) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    // Progress is read from the tracked entry, not from the event object, and
                    // scaled from 0–100 to 0–1, so 45 becomes 0.45.
                    progressDialog.setProgress((float) downloadingMusic.musicProgress / 100);
                    progressDialog.setProgressText(mContext.getString(R.string.loading));
                }
            }
        }
    }

    private void cancelDownload(MusicStoreInfoData info) {
        if (info == null) {
            return;
        }
        // Only a running download is cancelled; the network request is cancelled only once some
        // progress has been recorded, then the state is reset to NORMAL with 0 progress and saved
        // to the service cache.
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            if (info.musicProgress > 0) {
                RequestManager.instance().getCommonProcessor().cancelAll(info.musicUrl);
            }
            info.state = IMusicStoreClient.DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
        }
    }

    private void resetDownloadState() {
        // downloadAction returns to 0, which neither branch in refreshMusicDownloadState handles.
        downloadingMusic = null;
        downloadAction = 0;

        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0);
            progressDialog.hide();
        }
    }

    private void updatePlayState(MusicFeaturedViewHolder viewHolder, MusicStoreInfoData info) {
        // Does nothing unless every view was found in the row layout.
        if (viewHolder == null || info == null || !viewHolder.isInit()) {
            return;
        }
        // While the entry is downloading, the bottom area, shoot button and singer text keep their
        // current visibility.
        if (info.state != IMusicStoreClient.DownLoadState.DOWNLOADING) {
            if (IMusicStoreClient.PlayState.NORMAL == info.playState) {
                viewHolder.bottomView.setVisibility(View.GONE);
                viewHolder.shootButton.setVisibility(View.GONE);
                viewHolder.singerText.setVisibility(View.GONE);
            } else if (IMusicStoreClient.PlayState.PLAY == info.playState) {
                viewHolder.bottomView.setVisibility(View.VISIBLE);
                viewHolder.shootButton.setVisibility(View.VISIBLE);
                // The singer line is shown only when an author name is present.
                if (!TextUtils.isEmpty(info.authorName)) {
                    viewHolder.singerText.setVisibility(View.VISIBLE);
                    viewHolder.singerText.setText(mContext.getString(R.string.upload_singer_name, info.authorName));
                }
            } else if (IMusicStoreClient.PlayState.STOP == info.playState) {
                viewHolder.bottomView.setVisibility(View.VISIBLE);
                viewHolder.shootButton.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(info.authorName)) {
                    viewHolder.singerText.setVisibility(View.VISIBLE);
                    viewHolder.singerText.setText(mContext.getString(R.string.upload_singer_name, info.authorName));
                }
            } else {
                viewHolder.bottomView.setVisibility(View.GONE);
                viewHolder.shootButton.setVisibility(View.GONE);
                viewHolder.singerText.setVisibility(View.GONE);
            }
        }
        // The cover is redrawn on every call, downloading or not.
        viewHolder.coverContainer.setCoverState(info.imgUrl, info.prepareState, info.playState);

        MLog.debug("MusicFeaturedAdapter", "info.state = " + info.state);
        // When this row is the tracked download, the progress dialog also follows this entry's
        // progress.
        if (downloadingMusic != null && info.id == downloadingMusic.id && IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            if (progressDialog != null && progressDialog.isAdded()) {
                MLog.debug("MusicFeaturedAdapter", "info.musicProgress = " + info.musicProgress);
                progressDialog.setProgress((float) info.musicProgress / 100);
                progressDialog.setProgressText(mContext.getString(R.string.loading));
            }
        }

        if (viewHolder.collectButton != null) {
            viewHolder.collectButton.setSelected(info.isCollected());
        }
    }

    private void togglePlay(MusicStoreInfoData info, boolean isAutoDownload) {
        // PLAY becomes STOP; any other state, NORMAL included, becomes PLAY.
        if (IMusicStoreClient.PlayState.PLAY == info.playState) {
            info.playState = IMusicStoreClient.PlayState.STOP;
        } else {
            info.playState = IMusicStoreClient.PlayState.PLAY;
        }
        Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(info);
        // Without a local file the URL is streamed and the entry is kept as playingMusic with
        // prepareState 2 while it plays; with a file the path is played and playingMusic is
        // cleared.
        if (isAutoDownload) {
            Axis.Companion.getService(IMusicStoreCore.class).playMusic(info.musicUrl, IMusicStoreClient.PlayState.PLAY == info.playState);
            if (info.playState == IMusicStoreClient.PlayState.PLAY) {
                info.prepareState = 2;
                playingMusic = info;
            }
        } else {
            playingMusic = null;
            Axis.Companion.getService(IMusicStoreCore.class).playMusic(info.musicPath, IMusicStoreClient.PlayState.PLAY == info.playState);
        }
        Axis.Companion.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(info);


        // Resets every other playing or stopped entry so at most one row shows as active.
        updatePlayingState(info);
    }

    private void updatePlayingState(MusicStoreInfoData info) {
        List<MusicStoreInfoData> musics = new ArrayList<>();
        MusicStoreInfoData temp;
        for (Object musicStoreInfoData : mData) {
            temp = (MusicStoreInfoData) musicStoreInfoData;
            // Entries already NORMAL are skipped, so only rows whose state really changes are
            // redrawn, plus the toggled entry, which is added last.
            if (temp.id != info.id && temp.playState != IMusicStoreClient.PlayState.NORMAL) {
                temp.playState = IMusicStoreClient.PlayState.NORMAL;
                musics.add(temp);
            }
        }
        musics.add(info);
        notifyItemsChanged(musics);
    }

    private void notifyItemsChanged(List<MusicStoreInfoData> musics) {
        // An empty list sends no notifications.
        if (BlankUtil.isBlank(musics)) {
            return;
        }


        for (MusicStoreInfoData info : musics) {
            long id = info.id;
            int size = mData.size();
            int pos = -1;
            // Each entry is found again by id in the current data list and its row is shifted by
            // the header count; an id no longer in the list is skipped.
            for (int i = 0; i < size; i++) {
                MusicStoreInfoData data = (MusicStoreInfoData) mData.get(i);
                if (data != null && id == data.id) {
                    pos = i;
                    try {
                        notifyItemChanged(pos + getHeaderLayoutCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    public boolean toggleDownload(MusicFeaturedViewHolder viewHolder, MusicStoreInfoData info) {
        // A second tap during a download cancels it like cancelDownload and also redraws the row,
        // returning false; otherwise the entry is marked DOWNLOADING, saved to the service cache
        // and redrawn, returning true, and the caller starts the actual download.
        if (IMusicStoreClient.DownLoadState.DOWNLOADING == info.state) {
            if (info.musicProgress > 0) {
                RequestManager.instance().getCommonProcessor().cancelAll(info.musicUrl);
            }
            info.state = IMusicStoreClient.DownLoadState.NORMAL;
            info.musicProgress = 0;
            Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            updatePlayState(viewHolder, info);
            return false;
        } else {
            info.state = IMusicStoreClient.DownLoadState.DOWNLOADING;
            Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoState(info);
            updatePlayState(viewHolder, info);
            return true;
        }
    }

    public void refreshItemView(View itemView, MusicStoreInfoData info) {
        // Works only on a row view whose tag holds a MusicFeaturedViewHolder; any other view is
        // ignored.
        if (itemView == null) {
            return;
        }
        Object viewHolder = itemView.getTag();
        if (viewHolder instanceof MusicFeaturedViewHolder) {
            updatePlayState((MusicFeaturedViewHolder) viewHolder, info);
        }
    }

    public void onDestroy() {

        // Cancels pending beat-config loads and the clip subscription, then leaves the bus so no
        // event reaches a destroyed screen.
        disposables.dispose();
        Sly.Companion.unSubscribe(this);
        if (collectListener != null) {
            collectListener = null;
        }
    }


    public boolean checkNetwork() {
        boolean isNetworkCapable = NetworkUtils.isNetworkAvailable(mContext);
        if (!isNetworkCapable) {
            // Shows a toast when the network is unavailable, so callers just return.
            ToastUtil.showToast(mContext.getString(R.string.str_network_not_capable));
        }
        return isNetworkCapable;
    }


    /**
     * The value is treated as seconds: for ts = 125, m = 2 and s = 125 % 120 = 5, giving "02:05";
     * below 60, m is 0 and s is ts, so 42 gives "00:42". Minutes are not capped at 59.
     */
    private String formatDuration(int ts) {
        int m = ts / 60;
        int s = m > 0 ? ts % (m * 60) : ts;
        return String.format("%02d:%02d", m, s);
    }

    private void clipMusic(final MusicStoreInfoData musicInfo, final String path, final int startMs, final int duration) {
        if (clipper == null) {
            clipper = new MusicClipper();
        }

        MusicFeaturedAdapter adapter = this;
        // With trampoline the create block runs at subscribe time on the calling thread, so the
        // listener is attached to the clipper before clip starts; results are delivered on the
        // main thread, and completion returns the clipped track.
        this.disposables.add(
        Observable.<Float>create(emitter -> adapter.bindClipListener(emitter)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.trampoline()).subscribe(
                (f) -> this.onClipProgress(f), (e) -> adapter.onClipError(e), () -> adapter.onClipSuccess(musicInfo)));
        // The output path is also stored on the entry, so the result Intent carries it.
        String clipPath = musicInfo.musiClipPath = this.getClipPath(path, startMs, duration);
        // The start is passed in seconds, so startMs 0 becomes 0.0, and duration is the
        // maxClipSeconds value passed in by openClippedMusic.
        clipper.clip(path, (float) startMs / 1000.0F, duration, clipPath);


    }

    /**
     * Converts clipper callbacks into stream events: progress becomes onNext, an error becomes
     * onError with its description, and the end becomes onComplete.
     */
    private void bindClipListener(final ObservableEmitter<Float> emitter) throws Exception {

        clipper.setMediaListener(new IMediaListener() {
            @Override
            public void onProgress(float percentage) {
                emitter.onNext(percentage);
            }

            @Override
            public void onError(int errCode, String desc) {
                emitter.onError(new Exception(desc));
            }

            @Override
            public void onExtraInfo(int type, String obj) {

            }

            @Override
            public void onEnd() {
                emitter.onComplete();
            }
        });
    }

    private void onClipError(Throwable throwable) throws Exception {
        ToastUtil.showToast(R.string.crop_music_fail);
        // The progress dialog, shown by the action button, is reset and hidden so the user can
        // pick again.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.setProgress(0);
            progressDialog.hide();
        }
    }

    private void onClipSuccess(MusicStoreInfoData info) throws Exception {
        Logger.i("MusicFeaturedAdapter", "clipmsuicsuccess===" + info.id);

        this.returnMusicResult(info);
    }

    private String getClipPath(String path, int startMs, int duration) {
        // The parameters are not used; every clip goes to the same file name, so each new clip
        // replaces the last, and the app root directory is used if the cache path fails.
        try {
            return CacheFileResolver.getCacheFilePath("musicstore", "template_clip.wav");
        } catch (IOException e) {
            e.printStackTrace();
            return new File(BasicConfig.getInstance().getRootDir(), "template_clip.wav").getAbsolutePath();
        }
    }

    /**
     * Clip progress is received but not shown.
     */
    private static void onClipProgress(Float f) throws Exception {
    }

    interface CollectListener {

        void onCollected(MusicStoreInfoData item);
    }

    /**
     * Holds the row's views; isInit must be true before updatePlayState touches them.
     */
    static class MusicFeaturedViewHolder extends RecyclerView.ViewHolder {

        MusicConverContainerLayout coverContainer;
        TextView nameText;
        TextView lyricText;
        ImageView shootButton;
        TextView actionButton;
        View bottomView;
        ImageView collectButton;
        TextView timeText;
        TextView singerText;
        View itemRoot;

        MusicFeaturedViewHolder(View convertView) {
            super(convertView);
            this.coverContainer = convertView.findViewById(R.id.music_cover_container);
            this.nameText = convertView.findViewById(R.id.music_name);
            this.lyricText = convertView.findViewById(R.id.music_lyric);
            this.shootButton = convertView.findViewById(R.id.musicShoot);
            this.actionButton = convertView.findViewById(R.id.musicAction);
            this.bottomView = convertView.findViewById(R.id.musicBottom);
            this.collectButton = convertView.findViewById(R.id.collect);
            this.timeText = convertView.findViewById(R.id.music_time);
            this.singerText = convertView.findViewById(R.id.upload_music_singer_tv);
            this.itemRoot = convertView;
            // The holder stores itself in the row view's tag, which convertItem and
            // refreshItemView read back.
            this.itemView.setTag(this);
        }

        public boolean isInit() {
            return this.coverContainer != null && this.nameText != null
                    && this.shootButton != null && this.actionButton != null
                    && this.bottomView != null && this.collectButton != null
                    && this.timeText != null && this.singerText != null && this.itemRoot != null;
        }
    }

}
