/*
 * Shows the result screen for one shared video and sends that video to a chosen share target.
 * onCreate reads a ShareIntent from the arguments, treats its URL as a local file path, and may
 * ask for storage permission to copy that file to the gallery. initView embeds a preview player
 * and sizes it from the video's width/height ratio. The ratio is read on a background thread and
 * also taken from an activity-scoped ShareViewModel. Each share click reports an analytics event
 * and shares videoFile if it exists. Otherwise it downloads the URL into a cache file with a
 * progress dialog, then replays the same click. Subscriptions and pending messages are released in
 * onDestroy.
 */
package gs.template.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import gs.template.share.report.ShareReporter;
import gs.template.share.service.IVideoWatermarkService;
import gs.template.util.AppCacheFileUtil;
import gs.template.util.AppConfigSpeedUpHelper;
import gs.template.util.BasicConfig;
import gs.template.util.FileUtil;
import com.bytedance.sdk.open.aweme.util.Md5Utils;
import gs.template.util.MaterialMediaPlayerProtocol;
import gs.template.util.PermissionCheckUtil;
import gs.template.util.http.download.DownloadMgr;
import gs.template.util.http.download.FileInfo;
import gs.template.util.permission.PermissionCallback;
import gs.template.util.permission.RequestPermissionHelper;
import gs.template.util.share.OthersShareUtils;
import gs.template.util.share.ShareIntent;
import gs.template.util.share.ShareUtils;
import gs.template.util.taskexecutor.YYTaskExecutor;
import gs.template.util.toast.NorToast;
import gs.template.util.toast.ToastUtil;
import gs.template.util.widget.TranslucentRoundView;
import gs.template.util.widget.dialog.ProgressLoadingDialog;
import gs.template.util.xml.CommonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import mt.service.billing.IBillingProxyService;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;
import tv.athena.util.StringUtils;

public class SharePostResultFragment extends MaterialEditResultBaseFragment {

  /**
   * Taken from the host activity's ViewModel store, so it is shared with other fragments of that
   * activity. It stays null when there is no activity in onCreate, and initView then skips
   * observing it.
   */
  private ShareViewModel shareViewModel;

  /**
   * The running download subscription, replaced by each startDownload. Both the dialog's cancel
   * callback and onDestroy dispose it.
   */
  private Disposable downloadDisposable = null;

  private boolean waitingForResume = false;
  private boolean resumeFlag = false;

  /**
   * Holds the ratio subscriptions until onDestroy disposes it. Anything added after that is
   * disposed at once by RxJava's CompositeDisposable.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  private String localPath = null;

  /**
   * Runs on the thread that creates the fragment. The only message it receives is the what=0
   * message posted from onStop.
   */
  private Handler delayHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      resumeFlag = true;
    }
  };

  /**
   * The ShareIntent is stored under "share_intent", the key onCreate reads back. Fragment
   * arguments survive recreation, unlike constructor fields.
   */
  public static SharePostResultFragment newInstance(ShareIntent shareIntent) {
    SharePostResultFragment fragment = new SharePostResultFragment();
    Bundle args = new Bundle();
    args.putParcelable("share_intent", shareIntent);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * initView, initData and getOriginalVideoFile call methods on this without a null check, so the
   * fragment expects newInstance to have been given a non-null ShareIntent.
   */
  private ShareIntent shareIntent;
  /**
   * Starts as the URL read as a file path. startDownload and onDownloadFinished replace it with
   * the cached or downloaded file. Share branches only use it when it exists on disk.
   */
  private File videoFile;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      shareIntent = getArguments().getParcelable("share_intent");
      if (shareIntent != null) {
        if (!StringUtils.isEmpty(shareIntent.getUrl())) {
          videoFile = new File(shareIntent.getUrl());
          /**
           * 不在本地视频目录下的文件才需要申请权限保存到相册
           */
          String local = BasicConfig.getInstance().getLocalVideoPath();
          // A null local video path skips the request entirely. With a local path of "/a/videos",
          // a URL "/a/videos/x.mp4" skips the request and "/b/x.mp4" triggers it.
          if (local != null && !shareIntent.getUrl().startsWith(local)) {
            requestSavePermission(videoFile);
          }
        }
      }
    }

    // Without an activity, shareViewModel stays null.
    if (getActivity() != null) {
      shareViewModel = ViewModelProviders.of(getActivity()).get(ShareViewModel.class);
    }
  }

  @Override protected int getLayoutResId() {
    return (R.layout.material_server_post_result_fragment);
  }

  private MaterialPreviewNewFragment previewFragment;

  private TranslucentRoundView playerBackground;

  @SuppressLint("CheckResult") @Override protected void initView() {
    Logger.i("MaterialServerPostResultFragment", "initView");
    String thumbUrl = shareIntent.getPreviewUrl();

    // When there is no preview URL, the video URL itself is used as the thumbnail source.
    if (thumbUrl == null) {
      thumbUrl = shareIntent.getUrl();
    }

    previewFragment =
        MaterialPreviewNewFragment.newInstance(shareIntent.getUrl(), thumbUrl, true, true);
    // commitAllowingStateLoss lets the commit go through even after the state has been saved. The
    // preview could then be missing after a restore.
    getChildFragmentManager().beginTransaction()
        .replace(R.id.video_play_container, previewFragment)
        .commitAllowingStateLoss();

    playerBackground = (TranslucentRoundView) findViewById(R.id.player_bg);

    // One retriever is shared by both outcomes. computeVideoRatio releases it on success and
    // onRatioError releases it on failure, so each path reaches a release call.
    final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    // Metadata is read on the io scheduler and applied on the main thread. doOnSubscribe also
    // registers the upstream disposable, so onDestroy stops the work before views are touched.
    disposables.add(Observable.just(shareIntent.getUrl())
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(this::bindDisposable)
        .map(url -> computeVideoRatio(metadataRetriever, url))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::applyVideoRatio, e -> onRatioError(metadataRetriever, e)));

    // A second source of the ratio. The LiveData is observed with this fragment's lifecycle, and
    // null values are dropped in onRatioChanged.
    if (shareViewModel != null) {
      shareViewModel.getVideoRatio().observe(this, this::onRatioChanged);
    }
  }

  private void bindDisposable(Disposable disposable) throws Exception {
    disposables.add(disposable);
  }

  /**
   * Returns width divided by height. For example 720 and 1280 give 0.5625. Missing metadata makes
   * Float.valueOf(null) throw, which routes to onRatioError. A height of "0" gives Infinity,
   * because float division does not throw.
   */
  private static Float computeVideoRatio(MediaMetadataRetriever metadataRetriever, String URL)
      throws Exception {
    Logger.w("MaterialServerPostResultFragment", "get ratio start");
    metadataRetriever.setDataSource(URL);
    String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

    metadataRetriever.release();
    return (Float.valueOf(width)) / (Float.valueOf(height));
  }

  /**
   * Runs on the main thread and keeps the background view and the player in the same ratio.
   */
  private void applyVideoRatio(Float ratio) throws Exception {
    playerBackground.setSrcRatio(ratio);
    previewFragment.updateRatio(ratio);
  }

  private static void onRatioError(MediaMetadataRetriever metadataRetriever, Throwable throwable)
      throws Exception {
    metadataRetriever.release();
    Logger.e("MaterialServerPostResultFragment", "get ratio failure", throwable);
  }

  private void onRatioChanged(Float aFloat) {
    if (aFloat != null) {
      playerBackground.setSrcRatio(aFloat);
      previewFragment.updateRatio(aFloat);
    }
  }

  /**
   * biName is a field of the base class, filled from the ShareIntent.
   */
  @Override protected void initData() {
    Logger.i("MaterialServerPostResultFragment", "initData");
    biName = shareIntent.getBiName();
  }

  @Override protected void clearViewState() {

  }

  @Override public void onResume() {
    super.onResume();

    if (resumeFlag) {
      resumeFlag = false;
    }
  }

  @Override public void onStop() {
    super.onStop();
    if (waitingForResume) {
      // Three seconds after stopping, the what=0 message sets resumeFlag. onDestroy removes any
      // pending what=0 message.
      delayHandler.sendEmptyMessageDelayed(0, 3000);
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  /**
   * Removing pending messages keeps delayHandler from running after destruction. Disposing both
   * subscription holders stops the metadata read and any download.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    delayHandler.removeMessages(0);
    delayHandler.removeMessages(0);

    disposables.dispose();

    if (downloadDisposable != null) {
      downloadDisposable.dispose();
    }
  }

  /**
   * The base class drives playback through the preview fragment, which stays null until initView
   * runs.
   */
  @Override protected MaterialMediaPlayerProtocol getMediaPlayer() {
    return previewFragment;
  }

  /**
   * A click is dropped when PermissionCheckUtil's SD-card check fails or when
   * CommonUtils.isFastClick(1000) reports a repeated click.
   */
  @Override public void onShareClick(View v) {
    if (!PermissionCheckUtil.checkSdPermission(getActivity(), 3)) {
      return;
    }

    if (CommonUtils.isFastClick(1000)) {
      return;
    }

    handleShareClick(v);
  }

  /**
   * First reports a times event with the ShareIntent and purchase fields. key4, key6 and key7 are
   * added only when non-null, and key5 is "1" or "0" only when the billing service resolves. It
   * then dispatches on the view id. Each known id shares an existing videoFile, or starts a
   * download that later calls this method again. An unknown id only reports the event.
   */
  private void handleShareClick(View v) {
    Property property = new Property();
    ShareIntent shareIntent = this.shareIntent;
    if (shareIntent != null) {
      property.putString("key1", shareIntent.getBiID());
      property.putString("key2", shareIntent.getNeedPay());
      property.putString("key3", shareIntent.getUserIsVip());
      if (this.shareIntent.getBlStrategy() != null) {
        property.putString("key4", shareIntent.getBlStrategy());
      }
      if (this.shareIntent.getDispatchID() != null) {
        property.putString("key6", shareIntent.getDispatchID());
      }
      if (this.shareIntent.getStrategy() != null) {
        property.putString("key7", shareIntent.getStrategy());
      }
    }
    IBillingProxyService iBillingProxyService = Axis.Companion.getService(IBillingProxyService.class);
    if (iBillingProxyService != null) {
      property.putString("key5", iBillingProxyService.isPurchased() ? "1" : "0");
    }
    HiidoSDK.instance().reportTimesEvent(0, "20000", "0004", property);

    Logger.i("MaterialServerPostResultFragment", "displyClick: " + v);
    // Kept so that startDownload and onDownloadFinished can replay this same click once the file
    // is on disk.
    clickedView = v;

    // Remote config value with an empty default. It is passed to every share target as the
    // accompanying link text.
    String linkText = AppConfigSpeedUpHelper.INSTANCE.getString("shell_share_with_link", "");

    int id = v.getId();
    if (id == R.id.share_facebook) {
      if (videoFile != null && videoFile.exists()) {
        shareToFacebook(videoFile.getAbsolutePath(), linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_whatsapp) {
      if (videoFile != null && videoFile.exists()) {
        shareToWhatsapp(videoFile.getAbsolutePath(), 5, linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_instagram) {
      if (videoFile != null && videoFile.exists()) {
        startInstagramShare(videoFile, linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_wallpaper) {
      if (videoFile != null && videoFile.exists()) {
        setAsWallpaper(videoFile, linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_others) {
      if (videoFile != null && videoFile.exists()) {
        shareToOthers(videoFile.getAbsolutePath(), linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_download) {
      // The download button only shows a toast when the file already exists. A file fetched by
      // startDownload is copied to the gallery through requestSavePermission.
      if (videoFile != null && videoFile.exists()) {
        ToastUtil.showToast(R.string.file_is_save_to_gallery);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_tiktok) {
      if (videoFile != null && videoFile.exists()) {
        shareToTikTok(videoFile.getAbsolutePath(), 5, linkText);
      } else {
        startDownload();
      }
    } else if (id == R.id.share_messenger) {
      if (videoFile != null && videoFile.exists()) {
        shareToMessenger(videoFile.getAbsolutePath(), 5, linkText);
      } else {
        startDownload();
      }
    }
  }

  private View clickedView;

  private ProgressLoadingDialog progressDialog2;

  /**
   * 显示进度
   */
  private void showProgressDialog() {
    // When the fragment is not attached, no dialog is built or shown.
    if (!isAdded()) {
      return;
    }

    // The dialog is built lazily once and reused by later downloads. Its progress is reset to 0 on
    // every show.
    if (progressDialog2 == null) {
      progressDialog2 = new ProgressLoadingDialog.Builder().text(getActivity().getString(R.string.loading))
          .canceledOnTouchOutside(false)
          .build();

      progressDialog2.setListener(new ProgressLoadingDialog.DialogListener() {
        @Override public void onDismiss() {

        }

        // Cancelling the dialog disposes the download, so no progress or finish callback runs for
        // it afterwards.
        @Override public void onCancel() {
          if (downloadDisposable != null) {
            downloadDisposable.dispose();
          }
          Logger.i("MaterialServerPostResultFragment", "Cancel download!");
        }
      });
    }

    progressDialog2.setProgress(0f);
    progressDialog2.show(this, "MaterialServerPostResultFragment");
  }

  /**
   * 更新进度
   * @param progress 0到100
   */
  private void updateProgress(int progress) {
    if (progressDialog2 != null) {
      // Maps a 0–100 percent to the dialog's 0–1 scale. For example 45 becomes 0.45. The extra
      // false argument is passed through to ProgressLoadingDialog.
      progressDialog2.setProgress((float) progress / 100, false);
    }
  }

  private void dismissDialog() {
    if (progressDialog2 != null) {
      progressDialog2.dismiss();
    }
  }

  /**
   * FileUtil.isImage picks the picture or the video variant. shareToWhatsapp and shareToMessenger
   * follow the same pattern. The share is reported after the ShareUtils call returns.
   */
  protected void shareToFacebook(String filePath, String linkText) {
    if (getActivity() == null) {
      return;
    }
    if (FileUtil.isImage(filePath)) {
      ShareUtils.sharePicFacebook(getActivity(), filePath, linkText);
    } else {
      ShareUtils.shareVideoFacebook(getActivity(), filePath, linkText);
    }

    ShareReporter.INSTANCE.reportShare(shareIntent);
  }

  protected void shareToWhatsapp(String filePath, int flag, String linkText) {
    if (getActivity() == null) {
      return;
    }
    if (FileUtil.isImage(filePath)) {
      ShareUtils.sharePicWhatsapp(getActivity(), filePath, linkText);
    } else {
      ShareUtils.shareVideoWhatsapp(getActivity(), filePath, linkText);
    }

    ShareReporter.INSTANCE.reportShare(shareIntent);
  }

  protected void shareToMessenger(String filePath, int flag, String linkText) {
    if (getActivity() == null) {
      return;
    }
    if (FileUtil.isImage(filePath)) {
      ShareUtils.sharePicToMessenger(getActivity(), filePath, linkText);
    } else {
      ShareUtils.shareVideoToMessenger(getActivity(), filePath, linkText);
    }

    ShareReporter.INSTANCE.reportShare(shareIntent);
  }

  protected void shareToTikTok(String filePath, int flag, String linkText) {
    if (getActivity() == null) {
      return;
    }
    // Remote config chooses whether ShareUtils uses the TikTok share SDK path, and defaults to
    // true.
    boolean useInnerShare = AppConfigSpeedUpHelper.INSTANCE.getBoolean("shell_use_tiktok_share_sdk", true);
    ShareUtils.shareVideoToTikTok(getActivity(), filePath, useInnerShare);

    ShareReporter.INSTANCE.reportShare(shareIntent);
  }

  protected void shareToOthers(String filePath, String linkText) {
    if (getActivity() == null) {
      return;
    }
    // These five package names go to OthersShareUtils as the blacklist for the generic chooser.
    ArrayList<String> blacklist = new ArrayList<>();

    blacklist.add("com.facebook.katana");

    blacklist.add("com.instagram.android");

    blacklist.add("com.whatsapp");

    blacklist.add("com.ss.android.ugc.trill");

    blacklist.add("com.facebook.orca");

    final Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);

    // The MIME type follows FileUtil.isImage. Anything that is not an image is declared as
    // "video/mp4".
    if (FileUtil.isImage(filePath)) {
      shareIntent.setType("image/*");
    } else {
      shareIntent.setType("video/mp4");
    }
    String text = AppConfigSpeedUpHelper.INSTANCE.getString("shell_share_with_link", "");
    if (!text.isEmpty()) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    }
    // The stream is the URI from ShareUtils.getFileUri. FLAG_GRANT_READ_URI_PERMISSION lets the
    // receiving app read it, and FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
    shareIntent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getFileUri(getActivity(), filePath));
    shareIntent.putExtra(Intent.EXTRA_TITLE, linkText);

    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

    OthersShareUtils.share(getActivity(), shareIntent, blacklist);
  }

  /**
   * A null destination means there is no temp cache directory or the URL is empty, and nothing
   * happens.
   */
  @SuppressLint("CheckResult") private void startDownload() {
    Logger.i("MaterialServerPostResultFragment", "start download");

    final File destination = getOriginalVideoFile();

    if (destination == null) {
      Logger.w("MaterialServerPostResultFragment", "Original Video Error??? $mRecVideoBean");
      return;
    }

    // A non-empty cached file is reused and the click replayed at once, without the dialog. A
    // zero-length file is downloaded again.
    if (destination.exists() && destination.length() > 0) {
      videoFile = destination;
      //直接应用选择逻辑
      handleShareClick(clickedView);
      return;
    }

    showProgressDialog();

    // The true flag is passed through to DownloadMgr. Progress events arrive on the main thread.
    downloadDisposable = DownloadMgr.getIns()
        .downloadWithProgress(shareIntent.getUrl(), destination.getAbsolutePath(), true)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onDownloadProgress, this::onDownloadError);
  }

  /**
   * A detached fragment ignores events. Progress is skipped once the activity is destroyed. The
   * event marked done hands its file to onDownloadFinished.
   */
  private void onDownloadProgress(FileInfo fileInfo) throws Exception {
    if (getActivity() == null){
      return;
    }

    if (!getActivity().isDestroyed()) {
      updateProgress(fileInfo.mProgress);
    }

    if (fileInfo.mIsDone) {
      onDownloadFinished(fileInfo.mFile);
    }
  }

  /**
   * The toast and dialog dismissal need a live activity. The error is logged in every case.
   */
  private void onDownloadError(Throwable throwable) throws Exception {
    if (getActivity() != null && !getActivity().isDestroyed()) {
      dismissDialog();
      NorToast.error(getActivity().getString(R.string.str_video_download_fail_please_retry));
    }

    Logger.e("MaterialServerPostResultFragment", "Download Error", throwable);
  }

  /**
   * On success, videoFile points at the download and the file is copied to the gallery after a
   * permission check. The original click is replayed 300 ms later on the main thread.
   */
  private void onDownloadFinished(File downloadedFile) {
    dismissDialog();

    if (downloadedFile != null && downloadedFile.exists()) {
      videoFile = downloadedFile;
      requestSavePermission(downloadedFile);

      //应用选择逻辑
      YYTaskExecutor.postToMainThread(new Runnable() {
        @Override public void run() {
          handleShareClick(clickedView);
        }
      }, 300);

    } else {
      NorToast.error(getActivity().getString(R.string.str_video_download_fail_please_retry));
      Logger.e("MaterialServerPostResultFragment", "Download Error");
    }
  }

  /**
   * Asks for both storage permissions. With them the file is copied to DCIM. Without them only a
   * toast is shown.
   */
  private void requestSavePermission(final File downloadedFile) {
    new RequestPermissionHelper(this).requestPermissionsWithCallback(new PermissionCallback() {
      @Override public void hasPermission() {
        Logger.i("MaterialServerPostResultFragment", "sdcard permission has");
        saveToDCIM(downloadedFile);
      }

      @Override public void noPermission() {
        Logger.i("MaterialServerPostResultFragment", "sdcard permission no");
        ToastUtil.showToast(R.string.no_permission_to_save_dicm);
      }
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  /**
   * Copying is delegated to the IVideoWatermarkService resolved through Axis. It is skipped when
   * the fragment has no activity.
   */
  private void saveToDCIM(File srcFile) {
    if (getActivity() == null) {
      Logger.e("MaterialServerPostResultFragment", "saveToDICM() Host Activity is null");
      return;
    }
    IVideoWatermarkService iVideoWatermarkService =
        Axis.Companion.getService(IVideoWatermarkService.class);

    iVideoWatermarkService.copy2DCIM(srcFile);
  }

  /**
   * The name is "video_" plus Md5Utils.md5 of the URL plus ".mp4". The same URL always maps to the
   * same file in the temp cache, so startDownload can reuse earlier downloads.
   */
  private File getOriginalVideoFile() {
    File cacheRoot = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
    if (cacheRoot == null || !cacheRoot.exists() || TextUtils.isEmpty(shareIntent.getUrl())) {
      return null;
    }
    String fileName = "video_" + Md5Utils.md5(shareIntent.getUrl()) + ".mp4";
    return new File(cacheRoot, fileName);
  }
}
