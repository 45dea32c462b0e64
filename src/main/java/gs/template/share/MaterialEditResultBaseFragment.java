/*
 * Base fragment for the screen shown after editing material. It pauses and resumes a preview
 * player as the page scrolls, exports a watermarked video for Instagram sharing behind a loading
 * dialog, sets a video as wallpaper, and asks the media scanner to index saved files. Subclasses
 * supply the player by overriding getMediaPlayer. Sharing runs through startInstagramShare, then
 * the watermark service, then watermarkListener, which drives the dialog and the final share.
 * onDestroy detaches the listener and drops the service reference.
 */
package gs.template.share;

import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import gs.template.share.base.BaseFragmentWrapper;
import gs.template.share.report.ShareReporter;
import gs.template.share.service.IVideoWatermarkService;
import gs.template.util.BasicConfig;
import gs.template.util.DimenConverter;
import gs.template.util.IWatchActivityScroll;
import gs.template.util.MaterialMediaPlayerProtocol;
import gs.template.util.RuntimeContext;
import gs.template.util.log.MLog;
import gs.template.util.share.ShareUtils;
import gs.template.util.toast.ToastUtil;
import gs.template.util.widget.dialog.ProgressLoadingDialog;
import gs.wallpaper.MediaWallpaperService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.athena.core.axis.Axis;

public abstract class MaterialEditResultBaseFragment extends BaseFragmentWrapper implements IWatchActivityScroll {
    private boolean exporting;
    private IVideoWatermarkService watermarkService;
    protected String shareTitle = "";
    /**
     * Set only when onScroll itself paused playback, so scrolling back resumes a player the scroll
     * paused and never one the user paused.
     */
    boolean pausedByScroll = false;

    private ProgressLoadingDialog progressDialog = null;

    @Override
    public void onScroll(int y) {
        MaterialMediaPlayerProtocol mediaPlayer = getMediaPlayer();
        if (mediaPlayer == null) {
            return;
        }
        Rect r = new Rect();
        // Only the returned flag is used; r is just an output buffer for the call.
        boolean isVisible = mediaPlayer.getVisibleRect(r);
        if (!isVisible) {//not visible
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pausePreview();
                    pausedByScroll = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The flag is cleared only after a successful resume, so if resuming throws, the next
            // scroll event tries again.
            if (pausedByScroll && !mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.forceResumePreview();
                    pausedByScroll = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    protected MaterialMediaPlayerProtocol getMediaPlayer() {
        // The default has no player, which makes onScroll return at once.
        return null;
    }

    public boolean isExporting() {
        return exporting;
    }

    @Override
    public boolean onBackPressed() {
        if (exporting) {
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (watermarkService != null) {
            watermarkService.removeListener(watermarkListener);
            watermarkService = null;
        }
    }


    protected void startInstagramShare(File video, String shareInfo) {
        // The service is fetched, initialised and given the listener once per fragment, so later
        // shares reuse it without calling init again.
        if (watermarkService == null) {
            watermarkService = Axis.Companion.getService(IVideoWatermarkService.class);
            watermarkService.init(null, video, 0);
            watermarkService.addListener(watermarkListener);
        }

        // The text is cached before exporting because onSuccess reads it back with
        // getCacheShareContent when the export finishes.
        ShareUtils.cacheShareContent(shareInfo);
        watermarkService.exportInsMarkedVideo("");

        ShareReporter.INSTANCE.reportShare(null);
    }

    protected void setAsWallpaper(File video, String shareInfo) {
        MediaWallpaperService.instance.setVideoWallpaper(
                video.getAbsolutePath(),
                getActivity());
    }

    private IVideoWatermarkService.ExportListener watermarkListener = new IVideoWatermarkService.ExportListener() {
        @Override
        public void onProgress(int progress) {
            // Every progress tick calls this, but the dialog is built once and not re-shown while
            // visible, so ticks do not stack dialogs; the progress value itself is not displayed.
            showProgressDialog2(R.string.str_loading);
        }

        @Override
        public void onSuccess(File file) {
            hideProgressDialog();
            FragmentActivity activity = getActivity();
            // The finished file must be the same object the service reports as its marked video.
            // The activity must still exist before Instagram is opened.
            if (activity != null
                    && watermarkService != null
                    && watermarkService.getInsMarkedVideoFile() == file) {
                gs.template.util.share.ShareUtils.shareVideoToInstagram(activity, ShareUtils.getCacheShareContent(), file.getAbsolutePath());
            }
        }

        @Override
        public void onError(Throwable t) {
            hideProgressDialog();
            ToastUtil.showToast(R.string.share_error);

        }
    };

    private void showProgressDialog2(int stringId) {
        // Without an activity the dialog cannot be shown, and getString would fail.
        if (getActivity() == null || isDetached()) {
            return;
        }

        MLog.info("MaterialEditResultBase", "showProgressDialog");
        if (progressDialog == null) {
            progressDialog = new ProgressLoadingDialog.Builder()
                    .width(DimenConverter.dip2px(BasicConfig.getInstance().getAppContext(), 170))
                    .height(DimenConverter.dip2px(BasicConfig.getInstance().getAppContext(), 100))
                    .text(getString(stringId))
                    .indeterminate(true)
                    .canceledOnTouchOutside(false)
                    .cancelable(true)
                    .build();
            // Clearing the field on dismiss makes the next call build a fresh dialog. Cancelling
            // the dialog cancels the running export.
            progressDialog.setListener(new ProgressLoadingDialog.DialogListener() {
                @Override
                public void onDismiss() {
                    progressDialog = null;
                }

                @Override
                public void onCancel() {
                    watermarkService.cancel();
                }
            });
        }

        // The text is refreshed on every call, so a reused dialog shows the latest string id.
        if (stringId > 0) {
            progressDialog.setProgressText(getString(stringId));
        }

        // This stops a second show of a dialog that is already on screen.
        if (progressDialog.isAdded() && progressDialog.isVisible()) {
            return;
        }

        progressDialog.show(this, "SharingDialog");
    }

    private void hideProgressDialog() {
        // The reference is kept here and is cleared only by the dialog's onDismiss callback.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    protected String formatCurrentTime() {
        // This gives the current local time as eight date digits, a dash and six time digits, for
        // 15 characters in all.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        return df.format(new Date());
    }

    public void onAnchorClick(View anchor) {
    }

    public void notifyMediaScanner(File file) {
        try {
            // The file is always announced with a scan broadcast. KitKat and later also scan
            // through MediaScannerConnection, and older versions also send a media-mounted
            // broadcast. Any throwable, such as a null activity, is caught and printed.
            getActivity().sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(
                        RuntimeContext.getApplicationContext(),
                        new String[]{file.getAbsolutePath()}, null, null);
            } else {
                getActivity().sendBroadcast(
                        new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.fromFile(file)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
