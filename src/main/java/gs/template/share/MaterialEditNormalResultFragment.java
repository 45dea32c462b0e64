/*
 * Shows one finished edit result image, makes a local copy of it, and lets the user share that
 * copy or set it as wallpaper. loadContent reads the ShareIntent from the arguments. A network URL
 * is downloaded through FileLoader into a temp cache file, and the completion callback shows and
 * saves it. A local path is shown with Glide and saved at once. Saving copies imageFile into the
 * result-image cache directory, records the copy in savedFile and notifies the media scanner. Each
 * share button needs savedFile to exist and otherwise asks for a new download; onDestroy deletes
 * imageFile on a pool thread.
 */
package gs.template.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import gs.template.share.report.ShareReporter;
import gs.template.util.AppCacheFileUtil;
import gs.template.util.AppConfigSpeedUpHelper;
import gs.template.util.BitmapUtil;
import gs.template.util.FileUtil;
import com.bytedance.sdk.open.aweme.util.Md5Utils;
import gs.template.util.MaterialMediaPlayerProtocol;
import gs.template.util.PermissionCheckUtil;
import gs.template.util.fileloader.FileLoader;
import gs.template.util.fileloader.FileLoadingListener;
import gs.template.util.image.IImageService;
import gs.template.util.share.OthersShareUtils;
import gs.template.util.share.ShareIntent;
import gs.template.util.share.ShareUtils;
import gs.template.util.thread.TaskExecutor;
import gs.template.util.toast.NorToast;
import gs.template.util.widget.ImageLoadErrorLayout;
import gs.template.util.xml.CommonUtils;
import gs.wallpaper.MediaWallpaperService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mt.service.billing.IBillingProxyService;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;

/**
 * Implements FileLoadingListener so that downloadImage can pass this fragment to FileLoader and
 * receive the download callbacks below.
 */
public class MaterialEditNormalResultFragment extends MaterialEditResultBaseFragment implements View.OnClickListener, FileLoadingListener {
    /**
     * Made visible by onLoadingFailed; its retry listener, set in setRetryListener, starts the
     * download again.
     */
    ImageLoadErrorLayout loadErrorLayout;
    /**
     * Set to true when a copy starts and reset only when the copy throws. After one successful
     * copy, later saveImageToDcim calls return early.
     */
    private boolean saveInProgress = false;
    /**
     * Looked up in the host activity's view tree, not in this fragment's layout.
     */
    private TextView shareTipsView;
    private ShareIntent shareIntent;
    /**
     * Either the local source path or the downloaded temp file; onDestroy deletes whatever it
     * points to.
     */
    private File imageFile;
    /**
     * Assigned only after the copy succeeds, so a non-null value means a complete copy was
     * written. The share buttons check that it still exists.
     */
    private File savedFile;

    /**
     * Filled from the bounds-only decode in saveImageToDcim. A failed decode leaves them at -1,
     * and onClick then skips its size branch.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Tells onLoadingComplete whether to save the downloaded file; downloadImage sets it before
     * the asynchronous download starts.
     */
    private boolean saveAfterLoad = false;

    private String fileName = null;
    ImageView previewImage;

    /**
     * The key "share_intent" must match the one loadContent reads back from the arguments.
     */
    public static MaterialEditNormalResultFragment newInstance(ShareIntent shareIntent) {
        MaterialEditNormalResultFragment fragment = new MaterialEditNormalResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("share_intent", shareIntent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MaterialMediaPlayerProtocol getMediaPlayer() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.material_edit_normal_result_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The file is deleted off the main thread so that file I/O does not block teardown.
        deleteFileAsync(imageFile);
    }

    @Override
    protected void initView() {
        this.previewImage = (ImageView) findView(R.id.preview_pic_sdv);
        this.loadErrorLayout = (ImageLoadErrorLayout) findView(R.id.load_fail_layout);
        // getActivity must be non-null here because the tips view belongs to the activity layout.
        this.shareTipsView = getActivity().findViewById(R.id.share_tips_tv);
        this.previewImage.setOnClickListener(this);
    }

    @Override
    public void loadContent() {
        // shareIntent comes only from the arguments, so the fragment must be created through
        // newInstance or it throws below.
        if (getArguments() != null) {
            shareIntent = getArguments().getParcelable("share_intent");
        }
        if (shareIntent != null) {
            shareTitle = shareIntent.getTitle();
            // A network URL (http or https) is downloaded and saved when it completes. Any other
            // non-empty value is treated as a local file path, shown directly and saved right
            // away. An empty URL shows nothing.
            if (URLUtil.isNetworkUrl(shareIntent.getUrl())) {
                downloadImage(shareIntent.getUrl(), true);
            } else {
                if (!TextUtils.isEmpty(shareIntent.getUrl())) {
                    Glide.with(this)
                            .load(shareIntent.getUrl())
                            .fitCenter()
                            .into(previewImage);
                    imageFile = new File(shareIntent.getUrl());
                    // A local file is copied now because no download callback will trigger the
                    // save.
                    saveImageToDcim(imageFile);
                }
            }
        } else {
            throw new IllegalArgumentException("shareintent must not be null");
        }

        // Passing the fragment lets a permission request report back to onRequestPermissionsResult
        // under request code 2.
        checkStoragePermission();

    }

    @Override
    protected void setRetryListener() {
        loadErrorLayout.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view is hidden and loading is shown before retrying, so the UI
                // reflects the new attempt until a callback arrives.
                hideLoadError();
                showLoading();
                downloadImage(shareIntent.getUrl(), true);
            }
        });
    }

    /**
     * Downloads the URL into the TEMP cache directory under the MD5 of the URL, so the same URL
     * always maps to the same path. The result arrives in onLoadingComplete or onLoadingFailed. An
     * empty URL returns before loading is shown.
     */
    private void downloadImage(String url, boolean dialog) {
        Logger.i("MaterialEditNormalResultFragment", "doDownloadImage %s %b", url, dialog);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        this.saveAfterLoad = dialog;
        showLoading();

        File imageFile = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP);
        String fileName = Md5Utils.md5(url);
        String path = new File(imageFile, fileName).getAbsolutePath();
        // The call is asynchronous: this fragment is the listener, and the save happens later in
        // onLoadingComplete when saveAfterLoad is true.
        FileLoader.instance.downloadFile(path, url, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the request code used by every permission check here. An empty result, as when
        // the request is cancelled, counts as denied and shows the storage tip.
        if (requestCode == 2) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                NorToast.error(R.string.str_sdcard_permission_tips);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview_pic_sdv) {

            // Taps on the preview do nothing until storage permission is granted; the check may
            // ask the user for it.
            if (!checkStoragePermission()) {
                return;
            }

            if (shareIntent.getUrl() != null && imageWidth > 0 && imageHeight > 0) {
                float picRatio = 1.0f * imageWidth / imageHeight;
                int viewWidth = v.getMeasuredWidth();
                int viewHeight = v.getMeasuredHeight();
                float fixRatio = 1.0f * viewWidth / viewHeight;

                if (picRatio > fixRatio) {
                    int dstHeight = (int) (viewWidth / picRatio);
                    int offset = (viewHeight - dstHeight) / 2;
                } else {
                    int dstWidth = (int) (viewHeight * picRatio);
                    int offset = (viewWidth - dstWidth) / 2;
                }
            } else {
                if (v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                }
            }
        }
    }

    @Override
    public void onShareClick(View view) {
        // The order is permission check, then a 1000 ms double-tap guard, then the stats report,
        // and finally dispatch on the tapped button.
        if (!checkStoragePermission()) {
            return;
        }

        if (CommonUtils.isFastClick(1000L)) {
            return;
        }

        // key1 to key3 are always put. key4, key6 and key7 are put only when non-null. key5 is put
        // as "1" or "0" only when the billing service is available.
        Property args = new Property();
        if (shareIntent != null) {
            args.putString("key1", shareIntent.getBiID());
            args.putString("key2", shareIntent.getNeedPay());
            args.putString("key3", shareIntent.getUserIsVip());
            if (shareIntent.getBlStrategy() != null) {
                args.putString("key4", shareIntent.getBlStrategy());
            }
            if (shareIntent.getDispatchID() != null) {
                args.putString("key6", shareIntent.getDispatchID());
            }
            if (shareIntent.getStrategy() != null) {
                args.putString("key7", shareIntent.getStrategy());
            }
        }

        IBillingProxyService sevice = Axis.Companion.getService(IBillingProxyService.class);
        if (sevice != null) {
            args.putString("key5", sevice.isPurchased() ? "1" : "0");
        }

        // The event is sent before the file check, so a tap is counted even when it only triggers
        // a re-download.
        HiidoSDK.instance().reportTimesEvent(0L, "20000", "0004", args);
        // The link text comes from remote config. It defaults to an empty string, which
        // shareToOthers treats as no link.
        String shareWithLink = AppConfigSpeedUpHelper.INSTANCE.getString("shell_share_with_link", "");
        if (view.getId() == R.id.share_facebook) {
            // A missing or deleted copy shows the reload toast and retries the download, which
            // saves the file again on success.
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                shareToFacebook(savedFile.getAbsolutePath(), shareWithLink);
            }
        } else if (view.getId() == R.id.share_whatsapp) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                shareToWhatsapp(savedFile.getAbsolutePath(), shareWithLink);
            }
        } else if (view.getId() == R.id.share_instagram) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                // This target receives the File itself and an empty string instead of the
                // configured link.
                startInstagramShare(savedFile, "");
            }
        } else if (view.getId() == R.id.share_tiktok) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                shareToTikTok(savedFile.getAbsolutePath(), shareWithLink);
            }
        } else if (view.getId() == R.id.share_messenger) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                shareToMessenger(savedFile.getAbsolutePath(), shareWithLink);
            }
        } else if (view.getId() == R.id.share_wallpaper) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                // The wallpaper path takes the same saved-file check as the share targets.
                setAsWallpaper(savedFile.getAbsolutePath(), shareWithLink);
            }
        } else if (view.getId() == R.id.share_others) {
            if (savedFile == null || !savedFile.exists()) {
                NorToast.text(R.string.str_load_fail_and_click_to_refresh);
                retryDownload();
            } else {
                shareToOthers(savedFile.getAbsolutePath());
            }
        }
    }

    /**
     * Only network URLs can be retried. For a local path nothing is started, so a failed local
     * save stays failed.
     */
    private void retryDownload() {
        if (URLUtil.isNetworkUrl(shareIntent.getUrl())) {
            downloadImage(shareIntent.getUrl(), true);
        }
    }

    private void showSavedTip() {
        // These two tips reuse the activity-level text view, so the latest save outcome replaces
        // the previous message.
        shareTipsView.setText(R.string.file_is_save_to_gallery);
    }

    private void showSaveFailTip() {
        shareTipsView.setText(R.string.str_save_image_fail);
    }

    /**
     * The steps run in order: the activity and storage permission check, the source existence
     * check, the single-save guard, then the copy. The first three return without copying.
     */
    private void saveImageToDcim(File imageFile) {
        Logger.i("MaterialEditNormalResultFragment", "saveToDICM %s", imageFile);
        if (getActivity() == null ||
                !PermissionCheckUtil.checkSdPermission(getActivity(), 2)) {
            return;
        }
        if (imageFile == null || !imageFile.exists()) {
            // A missing source file shows a toast and also returns before saveInProgress is set.
            NorToast.error(R.string.str_save_image_fail);
            return;
        }

        if (saveInProgress) {
            return;
        }
        saveInProgress = true;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, or -1 when the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        imageWidth = opts.outWidth;
        imageHeight = opts.outHeight;
        String fileName = buildFileName(imageFile);
        // The copy goes into the app's result-image cache directory, not back over the source
        // file.
        File dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.MATERIAL_RESULT_IMAGE);
        File saveFile = new File(dir, fileName);
        Logger.d("MaterialEditNormalResultFragment", "saved file " + saveFile);
        try {
            FileUtil.copyFile(imageFile, saveFile);
            // savedFile is set only after copyFile returns, so the share buttons never see a
            // partly written copy.
            savedFile = saveFile;
            // Scanning the file and then its directory lets gallery apps pick up the new image.
            notifyMediaScanner(saveFile);
            notifyMediaScanner(dir);

            showSavedTip();
        } catch (IOException e) {
            e.printStackTrace();
            showSaveFailTip();
            // Clearing the flag on failure is what allows a later save attempt.
            saveInProgress = false;
        }

    }

    /**
     * Builds the name as prefix, underscore, suffix, dot and image type. A title "cat" gives
     * "cat_" plus getNameSuffix() plus "." plus the type detected from the file; an empty title
     * uses the prefix "biugo".
     */
    private String buildFileName(File file) {
        String pre = TextUtils.isEmpty(shareTitle) ? "biugo" : shareTitle;
        return pre + "_" + getNameSuffix() + "." + BitmapUtil.getImageType(file.getAbsolutePath());
    }

    private boolean checkStoragePermission() {
        return PermissionCheckUtil.checkSdPermission(getActivity(), this, 2);
    }

    @Override
    public void onLoadingStarted(String imageUri) {

    }

    @Override
    public void onLoadingProgressUpdate(String imageUri, int percent) {

    }

    @Override
    public void onLoadingFailed(String imageUri, String path) {
        // Download callbacks can arrive after the fragment is no longer active, and in that case
        // no UI is touched.
        if (!isActive()) {
            return;
        }
        hideLoading();
        // Showing the error layout exposes its retry listener, which starts the same download
        // again.
        showLoadError();
        showSaveFailTip();
    }

    @Override
    public void onLoadingComplete(String imageUri, String path) {
        Logger.i("MaterialEditNormalResultFragment", "onLoadingComplete %s %s %b", imageUri, path, isActive());
        if (!isActive()) {
            return;
        }

        hideLoading();
        hideLoadError();
        // Replacing imageFile with the downloaded path makes onDestroy delete the temp file.
        imageFile = new File(path);
        IImageService imageService = Axis.Companion.getService(IImageService.class);
        // The preview is shown only when an image service is registered; the save below runs
        // either way.
        if (imageService != null) {
            imageService.universalLoadUrl(imageFile.getAbsolutePath(), previewImage, 0, -1);
        }
        if (saveAfterLoad) {
            saveImageToDcim(imageFile);
        }
    }

    private void showLoadError() {
        loadErrorLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadError() {
        loadErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Each share method returns early when the fragment is detached, then calls ShareUtils, then
     * reports the share with the current ShareIntent.
     */
    protected void shareToFacebook(String filePath, String shareWithLink) {
        if (getActivity() == null) {
            return;
        }
        ShareUtils.shareVideoFacebook(getActivity(), filePath, shareWithLink);
        ShareReporter.INSTANCE.reportShare(shareIntent);
    }

    protected void shareToMessenger(String filePath, String shareWithLink) {
        if (getActivity() == null) {
            return;
        }
        ShareUtils.shareVideoToMessenger(getActivity(), filePath, shareWithLink);
        ShareReporter.INSTANCE.reportShare(shareIntent);
    }

    protected void setAsWallpaper(String filePath, String shareWithLink) {
        // Unlike the share methods, this one does no activity null check and sends no share
        // report.
        MediaWallpaperService.Companion.setWallpaper(filePath, getActivity());
    }

    protected void shareToTikTok(String filePath, String shareWithLink) {
        if (getActivity() == null) {
            return;
        }
        // The remote config flag defaults to true when it is unset and is passed to
        // shareImageToTikTok.
        boolean isNormalSharePolicy = AppConfigSpeedUpHelper.INSTANCE.getBoolean("shell_use_tiktok_share_sdk", true);
        ShareUtils.shareImageToTikTok(getActivity(), filePath, isNormalSharePolicy);
        ShareReporter.INSTANCE.reportShare(shareIntent);
    }

    protected void shareToWhatsapp(String filePath, String shareWithLink) {
        if (getActivity() == null) {
            return;
        }
        ShareUtils.shareVideoWhatsapp(getActivity(), filePath, shareWithLink);
        ShareReporter.INSTANCE.reportShare(shareIntent);
    }

    protected void shareToOthers(String filePath) {
        if (getActivity() == null) {
            return;
        }
        // packages left out of the generic share chooser
        ArrayList<String> targets = new ArrayList<>();
        targets.add("com.facebook.katana");
        targets.add("com.instagram.android");
        targets.add("com.whatsapp");
        targets.add("com.ss.android.ugc.trill");
        targets.add("com.facebook.orca");

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (FileUtil.isImage(filePath)) {
            intent.setType("image/*");
        } else {
            intent.setType("video/mp4");
        }
        String shareWithLink = AppConfigSpeedUpHelper.INSTANCE.getString("shell_share_with_link", "");
        if (!shareWithLink.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, shareWithLink);
        }
        // The stream is a URI from ShareUtils.getFileUri, not a raw path. The grant flag on the
        // next line lets the receiving app read it.
        intent.putExtra(Intent.EXTRA_STREAM, ShareUtils.getFileUri(getActivity(), filePath));
        // setFlags replaces any earlier flags, so both flags must be set together here.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        OthersShareUtils.share(getActivity(), intent, targets);
    }

    private void deleteFileAsync(final File file) {
        if (imageFile != null && imageFile.exists()) {
            // The delete runs on a pool thread from TaskExecutor; the method returns before the
            // file is removed.
            TaskExecutor.runInPoolThread(new Runnable() {
                @Override
                public void run() {
                    FileUtil.deleteFile(file);
                }
            });
        }
    }
}
