/*
 * Shows music entries as list rows and turns row taps into playback, clip and selection actions.
 * getView binds each row's texts and its three tap handlers. A playback tap flips the item's play
 * state, pushes it to the IMusicStoreCore service and redraws. A selection either finishes the
 * hosting activity with the chosen music at once or first clips the file through MusicClipper
 * behind a progress dialog. Clip progress, errors and completion reach the UI through an RxJava
 * Observable whose subscription stays in a CompositeDisposable until onDestroy. The context is
 * cast to Activity when finishing and to FragmentActivity when showing the dialog.
 */
package gs.template.list.music.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ycloud.toolbox.file.FileUtils;

import gs.template.list.R;
import gs.template.list.music.clip.MusicClipper;
import gs.template.list.music.data.IMusicStoreClient;
import gs.template.list.music.event.MusicClipEvent;
import gs.template.list.music.event.MusicInfoStateEvent;
import gs.template.list.music.repo.MusicStoreInfoData;
import gs.template.list.music.service.IMusicStoreCore;
import gs.template.list.music.util.CacheFileResolver;
import gs.template.list.music.util.SafeClickListener;
import gs.template.util.BasicConfig;
import gs.template.util.log.MLog;
import gs.template.util.toast.ToastUtil;
import gs.template.util.widget.dialog.ProgressLoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.common.BlankUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicStoreAdapter extends BaseAdapter {

  /**
   * Same as getMusicInfo, so a position outside the list throws IndexOutOfBoundsException.
   */
  public Object getItem(int i) {
    return getMusicInfo(i);
  }

  /**
   * Built on the first clip and reused for later ones.
   */
  private ProgressLoadingDialog loadingDialog;
  /**
   * Picks the route in finishWithMusic; null or any value not matched there hands the result back
   * to the caller.
   */
  private String sourceFrom;
  private Context mContext;
  private OnCoverClickListener clickListener;
  private List<MusicStoreInfoData> musicList;
  private LayoutInflater mInflater;
  // 视频最大裁剪时长;
  private int clipMaxDuration;
  /**
   * Holds clip subscriptions so that onDestroy can cancel them.
   */
  private CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Created on the first clip and reused; its media listener is replaced on every clip.
   */
  MusicClipper clipper;

  public MusicStoreAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
    mContext = context;
    musicList = new ArrayList();
    // For any other context this stays 0, which makes onMusicSelected skip clipping.
    if (mContext != null && mContext instanceof MusicStoreActivity) {
      clipMaxDuration = ((MusicStoreActivity) mContext).getMaxClipSeconds();
    }
  }

  public void setClickListener(OnCoverClickListener clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * A null or empty list is ignored, so the rows already shown stay.
   */
  public void setData(List<MusicStoreInfoData> list) {
    if (!BlankUtil.isBlank(list)) {
      musicList.clear();
      musicList.addAll(list);
      notifyDataSetChanged();
    }
  }

  public List<MusicStoreInfoData> getMusicList() {
    return musicList;
  }

  public int getCount() {
    return musicList.size();
  }

  /**
   * The row position doubles as the id, so ids do not follow an item across setData.
   */
  public long getItemId(int position) {
    return (long) position;
  }

  public MusicStoreInfoData getMusicInfo(int position) {
    return musicList.get(position);
  }
  public View getView(final int position, View view, ViewGroup viewgroup) {
    ViewHolder holder;
    // A view without a tagged holder is inflated fresh; otherwise its holder is reused.
    if ((view == null) || (view.getTag() == null)) {
      view = mInflater.inflate(R.layout.layout_music_item_v2, viewgroup, false);
      holder = new ViewHolder();
      holder.coverContainer = (MusicConverContainerLayout) view.findViewById(R.id.music_cover_container);
      holder.actionView = (TextView) view.findViewById(R.id.musicAction);
      holder.nameView = (TextView) view.findViewById(R.id.music_name);
      holder.singerView = (TextView) view.findViewById(R.id.music_singer);
      holder.shootView = (ImageView) view.findViewById(R.id.musicShoot);
      holder.durationView = (TextView) view.findViewById(R.id.music_time);
      // Hidden only on inflation; a reused view keeps the state set on that first pass.
      view.findViewById(R.id.collect).setVisibility(View.GONE);
      holder.bottomView = view.findViewById(R.id.musicBottom);
      holder.convertView = view;
      holder.coverClickArea = view.findViewById(R.id.music_cover_container);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    final MusicStoreInfoData musicInfo = musicList.get(position);

    // Listeners are rebound on every bind so each one captures the item this reused row now shows.
    holder.actionView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onSafeClick(View view) {
        onMusicSelected(musicInfo);
      }

      @Override
      protected void onClickIgnored() {
      }
    });

    holder.coverClickArea.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onSafeClick(View view) {
        Logger.i("jordantest===","coverClick======");
        // The item is read by position at tap time; the catch stops a stale position, such as
        // after setData shrank the list, from crashing the tap.
        if (clickListener != null && musicList != null) {
          try {
            clickListener.clickCover(musicList.get(position));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      protected void onClickIgnored() {
      }
    });

    holder.nameView.setText(musicInfo.name);
    holder.singerView.setText(musicInfo.singer);
    holder.durationView.setText(formatDuration(musicInfo.musicDuration));
    holder.shootView.setOnClickListener(new SafeClickListener() {
      @Override
      protected void onSafeClick(View view) {
        // Playback is stopped only when the item is playing and its file exists, since togglePlay
        // turns PLAY into STOP; the clip event with source "1" is posted in every case.
        if (musicInfo != null) {
          if ((IMusicStoreClient.PlayState.PLAY == musicInfo.playState)
              && (FileUtils.exists(musicInfo.musicPath))) {
            togglePlay(musicInfo);
          }
          Sly.Companion.postMessage(new MusicClipEvent(musicInfo).withSource("1"));
        }
      }

      @Override
      protected void onClickIgnored() {
      }
    });
    bindPlayState(holder, musicInfo);
    return view;
  }

  private void onMusicSelected(MusicStoreInfoData musicInfo) {
    // Clipping needs both the service flag and a positive clipMaxDuration; the clip starts at 0,
    // and on success onClipSuccess finishes through finishWithMusic.
    if (Axis.Companion.getService(IMusicStoreCore.class).isNeedRealClip() && clipMaxDuration > 0) {
      showLoadingDialog();
      clipMusic(musicInfo, musicInfo.musicPath, 0, clipMaxDuration);
    } else {
      finishWithMusic(musicInfo);
    }
  }

  private void finishWithMusic(MusicStoreInfoData musicInfo) {
    // An empty path with false asks the service to stop playback before leaving.
    Axis.Companion.getService(IMusicStoreCore.class).playMusic("", false);
    Intent intent = new Intent();
    musicInfo.isFromLocal = true;
    intent.putExtra("music_info", musicInfo);
    intent.putExtra("music_start_time", 0);
    // The service duration is divided by 1000 in integer division, e.g. 30500 gives 30.
    intent.putExtra("music_record_duration",
            Axis.Companion.getService(IMusicStoreCore.class).getDuration(musicInfo.musicPath) / 1000);
    if (mContext != null) {
      // From the main screen or a push, the record activity is started by class name and this one
      // is finished; any other source returns the intent as RESULT_OK.
      if (sourceFrom != null && (sourceFrom.equals("music_from_main") || sourceFrom.equals("music_from_push"))) {
        intent.setClassName(BasicConfig.getInstance().getAppContext(), "com.bi.minivideo.main.camera.record.RecordActivity");
        intent.putExtra("source_from", "99");
        ((Activity) mContext).startActivity(intent);
        ((Activity) mContext).finish();
      } else {
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
      }
    }
  }

  /**
   * Any state other than PLAY, STOP included, becomes PLAY. The new state goes to both the local
   * and cache copies before the redraw and before playMusic is told to start or stop this path.
   */
  public void togglePlay(MusicStoreInfoData music) {
    if (IMusicStoreClient.PlayState.PLAY == music.playState) {
      music.playState = IMusicStoreClient.PlayState.STOP;
    } else {
      music.playState = IMusicStoreClient.PlayState.PLAY;
    }

    Axis.Companion.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(music);
    Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(music);
    notifyDataSetChanged();
    Axis.Companion.getService(IMusicStoreCore.class).playMusic(music.musicPath, (IMusicStoreClient.
                    PlayState.PLAY
            == music.playState));
    Sly.Companion.postMessage(new MusicInfoStateEvent(true));
  }

  /**
   * Performs the same steps as togglePlay.
   */
  public void togglePlayback(MusicStoreInfoData music) {
    if (IMusicStoreClient.PlayState.PLAY == music.playState) {
      music.playState = IMusicStoreClient.PlayState.STOP;
    } else {
      music.playState = IMusicStoreClient.PlayState.PLAY;
    }
    Axis.Companion.getService(IMusicStoreCore.class).updateLocalMusicInfoPlayState(music);
    Axis.Companion.getService(IMusicStoreCore.class).updateCacheMusicInfoPlayState(music);
    notifyDataSetChanged();
    Axis.Companion.getService(IMusicStoreCore.class).playMusic(music.musicPath, (IMusicStoreClient.
                    PlayState.PLAY
            == music.playState));
    Sly.Companion.postMessage(new MusicInfoStateEvent(true));
  }

  public void bindPlayState(ViewHolder holder, MusicStoreInfoData musicInfo) {
    // Only PLAY and STOP show the bottom bar and the shoot button; every other state hides them.
    if (musicInfo.playState == IMusicStoreClient.PlayState.PLAY
            || musicInfo.playState == IMusicStoreClient.PlayState.STOP) {
      holder.bottomView.setVisibility(View.VISIBLE);
      holder.shootView.setVisibility(View.VISIBLE);
    } else {
      holder.bottomView.setVisibility(View.GONE);
      holder.shootView.setVisibility(View.GONE);
    }
    holder.coverContainer.setCoverState(musicInfo.imgUrl, musicInfo.prepareState, musicInfo.playState);
  }

  /**
   * Takes milliseconds: 125000 gives 125 s, min 2 and sec 125 % 120 = 5, and the format string
   * then gets minute before second. When min is 0, sec is the whole second count.
   */
  private String formatDuration(int duration) {
    duration = duration / 1000;
    String format = mContext.getResources().getString(R.string.string_music_duration);
    int min = duration / 60;
    int sec = duration;
    if (min > 0) {
      sec = duration % (min * 60);
    }
    return String.format(format, min, sec);
  }

  public void setSourceFrom(String sourceFrom) {
    this.sourceFrom = sourceFrom;
  }

  private void showLoadingDialog() {
    if (loadingDialog == null) {
      // Touches outside the dialog do not cancel it.
      loadingDialog = (new ProgressLoadingDialog.Builder()).text(mContext.getString(R.string.loading)).canceledOnTouchOutside(false).build();
      loadingDialog.setListener(new ProgressLoadingDialog.DialogListener() {
        public void onDismiss() {
          MLog.debug("MusicStoreLocalMusicAdapter", "onDismiss");
        }

        public void onCancel() {
          MLog.debug("MusicStoreLocalMusicAdapter", "onCancel");
        }
      });
    }

    // Shown under the tag "MusicStore_download"; this cast needs the context to be a
    // FragmentActivity.
    loadingDialog.show((FragmentActivity) mContext, "MusicStore_download");
  }

  @SuppressLint("CheckResult")
  private void clipMusic(final MusicStoreInfoData musicInfo, String musicPath, int startMs, int durationMs) {
    if (clipper == null) {
      clipper = new MusicClipper();
    }

    // The clip listener is attached when subscribe runs on the calling thread, before clipping
    // starts. Progress,
    // error and completion are handled on the main thread, where the dialog, toast and finish
    // calls must run.
    Observable.create(new ObservableOnSubscribe<Float>() {
      @Override
      public void subscribe(ObservableEmitter<Float> emitter) throws Exception {
        setupClipListener(emitter);
      }
    }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.trampoline())
            .doOnSubscribe(new Consumer<Disposable>() {
              @Override
              public void accept(Disposable disposable) throws Exception {
                addDisposable(disposable);
              }
            })
            .subscribe(new Consumer<Float>() {
              @Override
              public void accept(Float percent) throws Exception {
                onClipProgress(percent);
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                onClipError(throwable);
              }
            }, new Action() {
              @Override
              public void run() throws Exception {
                onClipSuccess(musicInfo);
              }
            });

    // The output path is stored on the item before clipping, so the music that finishWithMusic
    // puts in the intent carries its clipped file.
    String outputPath = getClipOutputPath(musicPath, startMs, durationMs);
    musicInfo.musiClipPath = outputPath;
    // The start moves from milliseconds to seconds, e.g. 1500 becomes 1.5.
    float startSeconds = (float) startMs / 1000;
    clipper.clip(musicPath, startSeconds, durationMs, outputPath);
  }

  private void setupClipListener(ObservableEmitter<Float> emitter) throws Exception {
    clipper.setMediaListener(new com.ycloud.api.process.IMediaListener() {
      public void onProgress(float percent) {
        // Progress and completion are emitted without the disposal check that errors get.
        emitter.onNext(percent);
      }

      public void onError(int error, String message) {
        if (emitter != null && !emitter.isDisposed()) {
          // Only the message is kept; the numeric error code is not passed on.
          emitter.onError(new Exception(message));
        }
      }

      public void onEnd() {
        emitter.onComplete();
      }

      public void onExtraInfo(int arg1, String arg2) {
      }
    });
  }

  private void addDisposable(Disposable disposable) throws Exception {
    // Once onDestroy has disposed the composite, RxJava disposes any subscription added later at
    // once.
    disposables.add(disposable);
  }

  private void onClipProgress(Float progress) throws Exception {
    // Progress is applied only while the dialog is attached.
    if (loadingDialog != null && loadingDialog.isAdded()) {
      loadingDialog.setProgress(progress);
    }
  }

  private void onClipError(Throwable throwable) throws Exception {
    // The toast shows on every failure; the dialog is reset and hidden only if attached, leaving
    // the user on the list.
    ToastUtil.showToast(R.string.crop_music_fail);
    if (loadingDialog != null && loadingDialog.isAdded()) {
      loadingDialog.setProgress(0);
      loadingDialog.hide();
    }
  }

  private void onClipSuccess(MusicStoreInfoData musicInfo) throws Exception {
    Logger.i("MusicStoreLocalMusicAdapter", "clipmsuicsuccess===" + musicInfo.id);
    finishWithMusic(musicInfo);
  }


  /**
   * Disposes every clip subscription, so later clip events no longer reach the dialog or
   * finishWithMusic.
   */
  public void onDestroy() {
    disposables.dispose();
  }

  /**
   * Returns a fixed file name in the musicstore cache folder, or the same name under the root
   * directory when resolving the cache path throws IOException.
   */
  private String getClipOutputPath(String musicPath, int startMs, int durationMs) {
    try {
      return CacheFileResolver.getCacheFilePath("musicstore", "template_clip.wav");
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new File(BasicConfig.getInstance().getRootDir(), "template_clip.wav").getAbsolutePath();
  }

  /**
   * Caches a row's child views so that rebinding skips findViewById.
   */
  public static class ViewHolder {
    View convertView;
    MusicConverContainerLayout coverContainer;
    TextView nameView;
    TextView singerView;
    View coverClickArea;
    TextView durationView;
    ImageView shootView;
    View bottomView;
    TextView actionView;
  }

  /**
   * Receives the row's item when its cover is tapped.
   */
  interface OnCoverClickListener {
    void clickCover(MusicStoreInfoData musicStoreInfoData);
  }
}
