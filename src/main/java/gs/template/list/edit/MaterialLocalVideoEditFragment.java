/*
 * Runs the screen for one material item: it fetches and prepares the item's resources, shows
 * either a preview child or a video-editing child in one container, exports the edit, and starts a
 * share activity with the output. Arguments read in onCreate feed prepareMaterial, which derives
 * cache paths and the submit state, and showEditOrPreview, which builds the child's
 * VideoEditOptions. A submit goes through submitListener, submitVideo and saveVideo to
 * ExportObserver, whose callbacks drive the generate dialog and end in onExportFinished.
 * Effect-selection events swap the item through an Rx chain guarded by an atomic flag, and
 * subscriptions share one CompositeDisposable that onDestroy clears.
 */
package gs.template.list.edit;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import gs.template.edit.videoeditor.MaterialEditModel;
import gs.template.edit.videoeditor.VideoEditFragment;
import gs.template.edit.videoeditor.VideoEditFragmentFactory;
import gs.template.edit.videoeditor.component.BaseActivity;
import gs.template.edit.videoeditor.bean.VideoEditOptions;
import gs.template.edit.videoeditor.component.camera.EffectSelectEvent;
import gs.template.edit.videoeditor.component.camera.MaterialItemInfo;
import gs.template.edit.videoeditor.dialog.RetryDialog;
import gs.template.edit.videoeditor.event.CameraResetEvent;
import gs.template.edit.videoeditor.event.RecordFinishEvent;
import gs.template.edit.videoeditor.export.ExportCallback;
import gs.template.edit.videoeditor.exportable.VideoExportable;
import gs.template.edit.videoeditor.media.VideoEditException;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.edit.videoeditor.pojo.MaterialResolver;
import gs.template.edit.videoeditor.record.EffectRecordModel;
import gs.template.edit.videoeditor.record.RecordState;
import gs.template.edit.videoeditor.util.BillingUtil;
import gs.template.list.R;
import gs.template.list.materialresources.MaterialResourceProvider;
import gs.template.list.materialresources.util.MaterialResourceUtil;
import gs.template.share.MaterialPreviewNewFragment;
import gs.template.share.service.IShareResultService;
import gs.template.share.service.IVideoWatermarkService;
import gs.template.util.AppCacheFileUtil;
import gs.template.util.BasicConfig;
import gs.template.util.DensityUtils;
import gs.template.util.FileUtil;
import gs.template.util.MD5Utils;
import gs.template.util.MaterialMediaPlayerProtocol;
import gs.template.util.NetworkUtil;
import gs.template.util.PermissionCheckUtil;
import gs.template.util.ViewSizeUtils;
import gs.template.util.image.IImageService;
import gs.template.util.share.ShareIntent;
import gs.template.util.taskexecutor.YYTaskExecutor;
import gs.template.util.toast.NorToast;
import gs.template.util.widget.dialog.NorAlertDialog;
import gs.template.util.widget.progress.BiugoAnimationProgressDialog;
import gs.template.util.xml.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import mt.service.ad.AdItem;
import mt.service.ad.IADService;
import mt.service.billing.BillingIntentBuilder;
import mt.service.billing.IAppsFlyerService;
import mt.service.billing.IBillingProxyService;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;
import tv.athena.util.AppGlobals;

public class MaterialLocalVideoEditFragment extends MaterialEditBaseFragment {
    private MaterialItem materialItem;
    /**
     * Null until initView looks it up. prepareMaterial, refreshSubmitView, updateSource and
     * tryDownload all use it afterwards.
     */
    MaterialSubmitLayout submitLayout;
    private ImageView coverImage;
    /**
     * The child in R.id.video_play_container: a MaterialPreviewNewFragment in preview mode, or
     * whatever VideoEditFragmentFactory returns in edit mode. Most callers check its runtime type
     * before casting. Only the edit child is added under TAG_VIDEO_FRAGMENT, so onCreate can find
     * only an edit child again after recreation.
     */
    private Fragment videoFragment;
    private AdItem downloadDialogAd;
    private AdItem generateDialogAd;
    /**
     * The download or unzip subscription currently running. resetDownloadState removes it from
     * compositeDisposable, which also disposes it, and then clears this reference, so a user
     * cancel or a new effect selection stops it.
     */
    private Disposable pendingDisposable;

    /**
     * Read only in the submit listener's download branch: when it is true, the click returns
     * before the download dialog is shown.
     */
    private boolean isDownloadPending = false;

    private boolean isSubmitClicked = false;
    private int mFromFlag = 0;
    private int listPosition;
    private long hashTag = 0;
    private BiugoAnimationProgressDialog downloadDialog;
    private BiugoAnimationProgressDialog generateDialog;
    private EffectRecordModel effectRecordModel;

    private String playId;
    private String memoryId;
    private String resId;
    private String tabType = "";
    /**
     * When true, prepareMaterial skips both the download and the cover, marks the material
     * prepared and opens the edit child directly.
     */
    private Boolean isMvMaster = false;

    /**
     * Activity-scoped view model, shared with other fragments of the same activity. It receives
     * submit clicks and the preview URL of a newly selected effect item.
     */
    private MaterialEditModel editModel;

    /**
     * 素材的预览视频地址，此地址目前无尺寸参数
     */
    private String videoUrl;
    /**
     * 本地视频的File
     */
    private File localVideoFile;
    /**
     * 视频高宽比
     * 通过视频地址中解析出的尺寸参数计算得来。
     */
    private float videoRatio;
    /**
     * 输入素材资源
     */
    private String inputResourcePath;
    /**
     * 字体资源
     */
    private String fontResourcePath;

    /**
     * Options for the edit child. They are built lazily in showEditOrPreview, rebuilt in
     * openEffectEditor, and saved in onSaveInstanceState so that a recreated fragment reuses them.
     * The export paths read editOptions.videoOutputBean, so the options must be set before an
     * export starts.
     */
    private VideoEditOptions editOptions;

    /**
     * Puts every parameter into the arguments bundle, so the values survive recreation; onCreate
     * reads them back. The auto-download flag makes onActivityCreated call tryDownload.
     */
    public static MaterialLocalVideoEditFragment newInstance(MaterialItem materialDetail, int fromFlag, int sourceFrom, int listPosition, boolean downloadResources, long hashTag, String playId,
                                                             String memoryId, String resId, String tabType, Boolean isMvMaster) {
        MaterialLocalVideoEditFragment fragment = new MaterialLocalVideoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MATERIAL_ITEM, materialDetail);
        bundle.putInt(EXTRA_FROM_FLAG, fromFlag);
        bundle.putInt(EXTRA_SOURCE_FROM, sourceFrom);
        bundle.putInt(EXTRA_LIST_POSITION, listPosition);
        bundle.putString(EXTRA_PLAY_ID, playId);
        bundle.putString(EXTRA_MEMORY_ID, memoryId);
        bundle.putString(EXTRA_RES_ID, resId);
        bundle.putString(EXTRA_TAB_TYPE, tabType);
        bundle.putBoolean(EXTRA_IS_MV_MASTER, isMvMaster);
        bundle.putBoolean(EXTRA_AUTO_DOWNLOAD, downloadResources);
        bundle.putLong(BUNDLE_HASH_TAG, hashTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_local_video_edit_fragment;
    }

    /**
     * Pauses the child's preview when its visible rect is lost and resumes it when the rect comes
     * back. pausedByScroll marks pauses made here, so a preview paused for any other reason is not
     * resumed by scrolling. A true keepPlaying sends the call into the pause branch even while the
     * rect is visible.
     */
    @Override
    public void onScroll(int scrollY) {
        if (videoFragment == null || !videoFragment.isAdded()) {
            return;
        }
        MaterialMediaPlayerProtocol protocol = (MaterialMediaPlayerProtocol) videoFragment;

        boolean visible = protocol.isScrollVisibleRect(new Rect()) && !keepPlaying;
        if (visible) {
            try {
                if (!protocol.isPlaying() && pausedByScroll) {
                    protocol.forceResumePreview();
                    pausedByScroll = false;
                }
            } catch (Exception e) {
                Logger.e("MaterialLocalVideoEdit", "onScroll error", e);
            }
        } else {
            try {
                if (protocol.isPlaying()) {
                    protocol.pausePreview();
                    pausedByScroll = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set only when onScroll pauses playback, and cleared when onScroll resumes it.
     */
    boolean pausedByScroll = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @MessageBinding handlers before the argument checks can return early.
        // onDestroy always unregisters, so the subscribe and unsubscribe calls stay paired on
        // every path.
        Sly.Companion.subscribe(this);
        // Provisional: any saved state counts as recovery until the resource-hash comparison below
        // refines it.
        isRecovering = savedInstanceState != null;
        Bundle args = getArguments();
        // On these early returns materialItem stays null and every other argument-derived field
        // keeps its default value.
        if (args == null) {
            NorToast.error(R.string.str_app_param_error);
            Logger.w(TAG, "Args null");
            return;
        }
        if (args.containsKey(ARG_MATERIAL_ITEM))
            materialItem = (MaterialItem) getArguments().getSerializable(ARG_MATERIAL_ITEM);
        if (materialItem == null) {
            NorToast.error(R.string.str_app_param_error);
            Logger.w(TAG, "MaterialItem NULL");
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Both models come from the activity's store, so the same instances are shared with
            // other fragments of that activity.
            editModel = ViewModelProviders.of(activity).get(MaterialEditModel.class);
            effectRecordModel = ViewModelProviders.of(activity).get(EffectRecordModel.class);
        }
        if (savedInstanceState != null) {
            long savedHash = savedInstanceState.getLong(BUNDLE_RESOURCE_HASH, 0);
            // Recovery holds only when onSaveInstanceState stored a non-zero hash and the cache
            // folder still yields that same hash. A value of 0 means no hash was saved, or the
            // folder was missing or empty. Example: saved 8 and current 8 gives true; saved 8 and
            // current 0 after the cache was cleared gives false.
            isRecovering = savedHash != 0 && savedHash == getResourceHash();
            if (activity != null) {
                // Picks up the child that the fragment manager restored, looked up by its tag.
                videoFragment = getChildFragmentManager().findFragmentByTag(TAG_VIDEO_FRAGMENT);
            }
            editOptions = (VideoEditOptions) savedInstanceState.getSerializable(BUNDLE_VIDEO_EDIT_OPTIONS);
            isPreviewEdit = savedInstanceState.getBoolean(BUNDLE_PREVIEW_STATE, false);
            Logger.i(TAG, "is Recover Fragment: %s", isRecovering);
        }
        Logger.i(TAG, "MaterialItem " + materialItem.biId);
        mFromFlag = args.getInt(EXTRA_FROM_FLAG, 0);
        listPosition = args.getInt(EXTRA_LIST_POSITION, 0);
        hashTag = args.getLong(BUNDLE_HASH_TAG, 0);
        playId = args.getString(EXTRA_PLAY_ID);
        memoryId = args.getString(EXTRA_MEMORY_ID);
        resId = args.getString(EXTRA_RES_ID);
        tabType = args.getString(EXTRA_TAB_TYPE, "");
        isMvMaster = args.getBoolean(EXTRA_IS_MV_MASTER, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both dialogs are created here, before any download or export can show them. When the ad
        // service exists, their ad containers are handed to the ad sets below.
        downloadDialog = new BiugoAnimationProgressDialog(getActivity());
        generateDialog = new BiugoAnimationProgressDialog(getActivity());
        IADService adService = Axis.Companion.getService(IADService.class);
        if (adService != null && getActivity() != null) {
            downloadDialogAd = adService.createAdSet(AD_ID_DOWNLOAD_DIALOG, getActivity(), downloadDialog.getAdContainer());
            if (downloadDialogAd != null) {
                downloadDialogAd.loadAd();
                downloadDialogAd.showOnLoaded();
            }
            generateDialogAd = adService.createAdSet(AD_ID_GENERATE_DIALOG, getActivity(), generateDialog.getAdContainer());
            if (generateDialogAd != null) {
                generateDialogAd.loadAd();
                generateDialogAd.showOnLoaded();
            }
        }

        // The flag comes from newInstance or from an earlier tryDownload call. tryDownload writes
        // it into the arguments, so a fragment recreated later downloads again.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_AUTO_DOWNLOAD)) {
            tryDownload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code set on both share intents in onExportFinished. On return from
        // the share screen, a camera-type edit gets a CameraResetEvent.
        if (requestCode == 100) {
            if (editOptions.containCameraType()) {
                Sly.Companion.postMessage(new CameraResetEvent(false, 0L));
            }
        }
    }

    /**
     * Looks up the submit layout and the cover, which prepareMaterial and refreshSubmitView depend
     * on. The bottom ad shown here is destroyed by the same id in onDestroy.
     */
    @Override
    protected void initView() {
        submitLayout = (MaterialSubmitLayout) rootView.findViewById(R.id.submit_btn);
        initCoverView();
        IADService service = Axis.Companion.getService(IADService.class);
        if (service != null) {
            service.showADIfCould(AD_ID_MATERIAL_EDIT_BOTTOM, getActivity(), (ViewGroup) rootView.findViewById(R.id.ad_container), null);
        }
    }

    @Override
    protected void initObservers() {
        if (null == compositeDisposable)
            compositeDisposable = new CompositeDisposable();
        // Observing with this as the owner ties the observer to the fragment's lifecycle, so it
        // stops once the fragment is destroyed.
        effectRecordModel.getRecordState().observe(this, this::onRecordStateChanged);
    }

    /**
     * Only the RECORDING state has an effect: the static cover is hidden so that it is not shown
     * while recording runs.
     */
    private void onRecordStateChanged(RecordState recordState) {
        if (recordState == RecordState.RECORDING) {
            //开始录制的时候隐藏
            coverImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void prepareMaterial() {
        // Drops subscriptions from any earlier run before the paths are recomputed.
        unSubscribe();
        // videoRatio is parsed from size data in the source URL, and videoUrl is that URL without
        // it. The local file goes under the LOCALVIDEO cache, in a folder named id_biId, with a
        // file name taken from the URL; for example id 7 and biId 42 give 7_42/ followed by that
        // name.
        videoRatio = MaterialResourceUtil.parseVideoRatio(materialItem.getVideoSource());
        videoUrl = MaterialResourceUtil.removeSizeFromUrl(materialItem.getVideoSource());
        localVideoFile = new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEO), materialItem.id + "_" + materialItem.biId + File.separator + MaterialResourceUtil.videoFileNameFromUrl(videoUrl));
        File fileLocalVideoEdit = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT);
        // A missing cache directory ends this screen: an error dialog is shown whose click
        // finishes the activity, and the submit area is hidden. The font directory below is
        // handled the same way.
        if (fileLocalVideoEdit == null) {
            Logger.i(TAG, "getCacheFile LocalVideoEdit Failed!");
            showErrorDialog(getString(R.string.str_app_cache_dir_none_tips));
            submitLayout.setVisibility(View.GONE);
            return;
        } else {
            Log.i(TAG, "localVideoEdit file exists:" + (fileLocalVideoEdit.exists() ? 1 : 0));
            reportFileExists(fileLocalVideoEdit);
            inputResourcePath = fileLocalVideoEdit.getAbsolutePath();
        }
        File fileLocalVideoLibFont = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOLIBFONT);
        if (fileLocalVideoLibFont == null) {
            Logger.i(TAG, "getCacheFile LocalVideoLibFont Failed!");
            showErrorDialog(getString(R.string.str_app_stroge_error));
            submitLayout.setVisibility(View.GONE);
            return;
        } else {
            Log.i(TAG, "localVideoLibFont file exists:" + (fileLocalVideoLibFont.exists() ? 1 : 0));
            reportFileExists(fileLocalVideoLibFont);
            fontResourcePath = fileLocalVideoLibFont.getAbsolutePath();
        }
        String buttonText = BasicConfig.getInstance().getAppContext().getString(R.string.video_submit_btn);
        submitLayout.setSubmitText(buttonText);

        // The provider needs inputResourcePath, so it is created only after both directories
        // resolve. getSubmitState may call resourceProvider.needToFetch, so refreshSubmitView and
        // getSubmitState have to come after this line.
        resourceProvider = new MaterialResourceProvider(materialItem, inputResourcePath);
        refreshSubmitView();
        submitLayout.setSubmitClickListener(submitListener);
        submitLayout.setWaterListener(withWatermarkListener);
        submitLayout.setNoWaterListener(noWatermarkListener);
        // The subscription link is wired only when the billing service exists. The context is
        // captured once, here.
        IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
        if (billingProxyService != null) {
            Context context = getActivity();
            submitLayout.setSubscriptClickListener(v -> gotoSubscription(billingProxyService, context, v));
        }
        // A restored fragment, or any non-zero state, goes straight to the view that isPreviewEdit
        // selects. A fresh state 0 loads the cover and prepares resources, which opens the editor
        // when preparation succeeds. Example: state -1 with no saved state shows the preview,
        // because isPreviewEdit starts as false.
        int submitState = getSubmitState();
        if (isMvMaster) {
            isMaterialPrepared = true;

            showEditOrPreview(true, true);
        } else {
            if (isRecovering || submitState != 0) {
                showEditOrPreview(isPreviewEdit, true);
            } else if (submitState == 0) {
                loadCoverImage();
                prepareMaterialResources();
            }
        }
    }

    /**
     * Reads materialItem at click time, so the billing parameters belong to the item currently
     * shown, including one swapped in by an effect selection.
     */
    private void gotoSubscription(IBillingProxyService billingProxyService, Context context, View v) {
        billingProxyService.gotoSubActivity(context, new BillingIntentBuilder().setFrom("3").fromMap(BillingUtil.toBillingParams(materialItem)).build());
    }

    /**
     * Runs work deferred while the fragment was not resumed. onExportFinished stores the share
     * launch in pendingShareTask rather than starting an activity at that moment. Each task is
     * cleared after one run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingResumeTask != null) {
            pendingResumeTask.run();
            pendingResumeTask = null;
        }
        if (pendingShareTask != null) {
            pendingShareTask.run();
            pendingShareTask = null;
        }
    }

    private void showErrorDialog(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Nothing is shown when the activity is gone or finishing, or when the fragment is
        // inactive. The host activity is cast to BaseActivity, so it has to extend that class.
        if (activity == null || activity.isFinishing() || !isActive()) {
            return;
        }

        NorAlertDialog alertDialog = new NorAlertDialog(activity);
        alertDialog.setTitle(R.string.tips);
        alertDialog.setMessage(msg);
        alertDialog.setCancelBtnText(R.string.str_cancel);
        alertDialog.setOkBtnText(R.string.determine);
        alertDialog.setOnClickListener((dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        });
        alertDialog.show();
    }

    private void submitWithWatermark(View v) {
        // The watermark path runs canLeave(false), not the true used by the main submit
        // button.
        if (!canLeave(false)) {
            return;
        }
        submitVideo(true);
    }

    private static void submitWithoutWatermark(View v) {
        // The no-watermark option has no action here.
    }

    /**
     * Points the screen at a new hashTag and fromFlag without recreating it. It refreshes the edit
     * child, then for state -1 shows the submit area and removes the activity's right action
     * button; for any other state it hides the in-layout submit and watermark views and gives
     * submitListener to the activity instead.
     */
    public void updateSource(long hashTag, int fromFlag) {
        String buttonText = BasicConfig.getInstance().getAppContext().getString(R.string.video_submit_btn);
        submitLayout.setSubmitText(buttonText);
        if (videoFragment instanceof VideoEditFragment) {
            ((VideoEditFragment) videoFragment).refreshEdit();
        }
        this.hashTag = hashTag;
        this.mFromFlag = fromFlag;
        if (getActivity() != null && getActivity() instanceof MaterialEditActivity) {
            int submitState = getSubmitState();
            if (submitState == -1) {
                submitLayout.setVisibility(View.VISIBLE);
                ((MaterialEditActivity) getActivity()).setRightActionButton(null);
            } else {
                submitLayout.submitView.setVisibility(View.GONE);
                submitLayout.submitWaterContainer.setVisibility(View.GONE);
                ((MaterialEditActivity) getActivity()).setRightActionButton(submitListener);
            }
        }
    }

    public void tryDownload() {
        // The flag is written first, so onActivityCreated repeats the download if the fragment is
        // not yet added or is recreated later.
        if (getArguments() != null)
            getArguments().putBoolean(EXTRA_AUTO_DOWNLOAD, true);
        if (!isAdded()) {
            Logger.w(TAG, "download but is not added");
            return;
        }

        int state = getSubmitState();
        // Only state -1 needs a download. Clicking the submit view sends the request through
        // submitListener, which shows the download dialog.
        if (state == -1) {
            if (submitLayout != null && submitLayout.submitView != null) {
                submitLayout.submitView.performClick();
            }
        }
    }

    /**
     * Runs on a background executor from showEditOrPreview. It serializes a HashMap from absolute
     * path to MD5 for every file under the input folder into checksums.txt inside that folder. An
     * existing checksums.txt is left untouched, so the file keeps the values from its first write.
     */
    private void saveChecksums() {
        HashMap<String, String> checksums = buildChecksums(editOptions.inputResourcePath);
        String checksumFile = editOptions.inputResourcePath + "/checksums.txt";
        File file = new File(checksumFile);
        if (file.exists())
            return;
        // Closed in finally, so the stream is released even when writeObject throws.
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            objectOutputStream.writeObject(checksums);
            objectOutputStream.flush();
        } catch (IOException e) {
            Logger.e(TAG, "saveChecksums", e);
        } finally {
            if (objectOutputStream != null)
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    Logger.e(TAG, "saveChecksums close", e);
                }
        }
    }

    /**
     * Recurses depth-first. A file gives one entry keyed by its absolute path, and a directory
     * merges the maps of its children. A null, empty or missing path gives an empty map, and so
     * does an empty directory. Example: dir/a.mp4 and dir/sub/b.png give two entries.
     */
    private HashMap<String, String> buildChecksums(String filePath) {
        HashMap<String, String> map = new HashMap<>();
        if (filePath == null || filePath.isEmpty())
            return map;
        File file = new File(filePath);
        if (!file.exists())
            return map;
        if (file.isFile()) {
            String md5 = MD5Utils.fileMd5(file);
            map.put(file.getAbsolutePath(), md5);
        } else if (file.isDirectory() && file.list().length > 0) {
            for (String subName : file.list()) {
                HashMap<String, String> sub = buildChecksums(filePath + File.separator + subName);
                map.putAll(sub);
            }
        }
        return map;
    }

    private void submitVideo(final boolean needWatermark) {
        // Export needs the edit child, so it is refused while resources are loading, before they
        // are prepared, and while the preview child is shown (isPreviewEdit false).
        if (getActivity() == null || isLoadingMaterial || !isMaterialPrepared || !isPreviewEdit) {
            NorToast.text(R.string.str_app_material_prepare);
            return;
        }
        Logger.i(TAG, "submitSaveVideo not ready");

        // The free space is compared against 10 in the unit getSdAvaliableSize returns. Below that
        // the user is told, and the dialog button finishes the activity.
        if (FileUtil.getSdAvaliableSize() < 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.no_enough_available_size);
            builder.setPositiveButton(R.string.determine, (dialog, which) -> {
                dialog.dismiss();
                getActivity().finish();
            });
            builder.create().show();
            Logger.i(TAG, "sd avaliabeSize not enough");
            return;
        }
        saveVideo(needWatermark);
    }

    /**
     * One observer is reused for every export. saveVideo resets its timer and watermark flag
     * before each start, and onDestroy cancels its timer.
     */
    private ExportObserver exportCallback = new ExportObserver();


    private void saveVideo(boolean needWatermark) {
        if (videoFragment != null && videoFragment instanceof VideoEditFragment) {
            ((VideoEditFragment) videoFragment).pausePreview();
            // Removing any queued tick first ensures that the simulated progress of an earlier
            // export cannot keep running alongside the new one on the same handler.
            exportCallback.cancelTimer();
            exportCallback.useOriginalWater = false;
            Logger.i(TAG, "SaveVideo " + needWatermark + " Original Water:" + exportCallback.useOriginalWater);
            ((VideoExportable) videoFragment).startExport(needWatermark, exportCallback);
        } else {
            Logger.w(TAG, "saveVideo fail, material is preparing");
            NorToast.text(R.string.str_app_material_prepare);
        }
    }


    /**
     * Returns an empty list, never null, when no edit child is present.
     */
    private List<String> getVideoLabels() {
        if (videoFragment != null && videoFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoFragment).getLabels();
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns null when no edit child is present.
     */
    private String getVideoFilePath() {
        if (videoFragment != null && videoFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoFragment).getOutputPath();
        }
        return null;
    }

    /**
     * Forwards permission results to the child, which may have made the request itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (videoFragment != null) {
            videoFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Maps export callbacks to the generate dialog. A main-thread handler ticks a simulated
     * percentage: quick random steps below 50, one step every 2 s up to 75, every 3 s up to 95,
     * then it stops. Real progress from onProgress can only raise the shown value, never lower it.
     */
    private class ExportObserver extends ExportCallback {
        /**
         * The shown percentage: the larger of the ticked and reported values, capped at 100.
         */
        int curProgress = 0;
        int realSdkProgress = 0;
        long startTime = 0L;
        boolean useOriginalWater = false; //是否是原片水印

        /**
         * Bound to the main looper, so each tick updates the dialog on the UI thread. A tick
         * removes queued what-0 messages, adds one percent and schedules the next tick, so at most
         * one tick is pending at a time.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    handler.removeMessages(0);
                    curProgress = curProgress + 1;
                    curProgress = curProgress > 100 ? 100 : curProgress;
                    onUpdateSaveProgressDialog(curProgress);
                    startTimerTask();
                }
            }
        };

        public ExportObserver() {
            super();
        }

        void cancelTimer() {
            handler.removeMessages(0);
        }

        /**
         * A plain success takes the same post-processing step, with no gain map and a cost time of
         * -1.
         */
        public void onSuccess(String path) {
            exportWithWatermark(path, null, -1);
        }

        /**
         * Post-processes the output according to the item's output type. Both the service's
         * success and its error end in onExportFinished; the error path passes the original
         * exportPath, so a failed post-process still delivers the exported file.
         */
        public void exportWithWatermark(String exportPath, Map gainMap, double exportCostTime) {
            if (!isActive()) return;
            IVideoWatermarkService service = Axis.Companion.getService(IVideoWatermarkService.class);
            service.exportByOutputInfo(editOptions.videoOutputBean.type, exportPath, new IVideoWatermarkService.ExportListener() {
                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.e(TAG, throwable.getMessage());
                    onExportFinished(exportPath, gainMap, exportCostTime);
                }

                @Override
                public void onSuccess(File file) {
                    onExportFinished(file.getAbsolutePath(), gainMap, exportCostTime);
                }
            });
        }

        /**
         * This callback supplies the path as an Object, so it has to be a String here.
         */
        @Override
        public void exportVideo(Object path, Map gainMap, double exportCostTime) {
            exportWithWatermark((String) path, gainMap, exportCostTime);
        }

        /**
         * Stops the simulated progress, closes the dialog and records the failure event. It then
         * offers a retry dialog: retry resubmits with the item's watermark setting, and the other
         * action resets the camera for camera-type items.
         */
        @Override
        public void onFailure(Throwable throwable) {
            if (!isActive()) return;
            cancelTimer();
            hideGenerateDialog();
            onDownloadRecordEvent();
            Logger.e(TAG, "ExportVideo Failed", throwable);
            if (getActivity() != null && getFragmentManager() != null && materialItem != null) {
                RetryDialog retryDialog = new RetryDialog();
                String materialId = materialItem.getBiIdOrMateriaId();
                retryDialog.showDialog(getFragmentManager(), () -> retrySubmit(),
                        () -> resetCameraState(),
                        AppGlobals.appContext.getString(R.string.export_error_title),
                        AppGlobals.appContext.getString(R.string.export_error_btn), 2, 1, -1L, materialId);
            }
            if (isExporting) {
                isExporting = false;
            }
        }

        private void retrySubmit() {
            MaterialLocalVideoEditFragment.this.submitVideo(materialItem.needWatermark());
        }

        private void resetCameraState() {
            if (materialItem != null && materialItem.containCameraType()) {
                Sly.Companion.postMessage(new CameraResetEvent(false, 0L));
            }
        }

        /**
         * At export start it records the start time, pauses playback, resets progress to 0, starts
         * the timer and shows the dialog. The first tick waits at least 100 ms, and
         * updateGenerateProgress ignores updates while the dialog is hidden.
         */
        @Override
        public void onSubscribe(Disposable disposable) {
            startTime = SystemClock.elapsedRealtime();
            ((MaterialMediaPlayerProtocol) videoFragment).pausePreview();
            curProgress = 0;
            startTimerTask();
            showGenerateDialog();
        }

        /**
         * The delay grows as the bar fills. At curProgress 10 the wait is 100 to 399 ms (random
         * times 300, truncated, plus 100); at 60 it is 2000 ms; at 80 it is 3000 ms. At 95 or
         * above no tick is scheduled, so the bar holds until real progress or the finish arrives.
         */
        private void startTimerTask() {
            if (curProgress < 50) {
                handler.sendEmptyMessageDelayed(0, (int) (Math.random() * 300) + 100);
            } else if (curProgress < 75) {
                handler.sendEmptyMessageDelayed(0, 2000);
            } else if (curProgress < 95) {
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                if (realSdkProgress < curProgress) {
                    HashMap<String, String> reportParamsMap = new HashMap<>();
                    if (videoFragment instanceof VideoEditFragment) {
                        reportParamsMap.put("remark1", ((VideoEditFragment) videoFragment).editOptions.materialId);
                        reportParamsMap.put("remark2", ((VideoEditFragment) videoFragment).editOptions.materialName);
                    }
                }
                handler.removeMessages(0);
            }
        }

        @Override
        public void onSuccess(Object s) {
            onSuccess((String) s);
        }

        @Override
        public void onProgress(int progress) {
            // Example: with ticks at 60, a reported 40 keeps 60 on screen, while a reported 80
            // jumps to 80 and later ticks continue from 80.
            realSdkProgress = progress;
            curProgress = Math.max(progress, curProgress);
            onUpdateSaveProgressDialog(curProgress);
        }
    }

    ;

    private Runnable pendingResumeTask = null;
    /**
     * Set by onExportFinished when the fragment is not resumed. onDestroy clears it, so a
     * destroyed fragment never launches it.
     */
    private Runnable pendingShareTask = null;

    private void onExportFinished(String path, Map gainMap, double exportCostTime) {
        // The timer and dialog are torn down before any check, so they close even when the result
        // is rejected below.
        exportCallback.cancelTimer();
        dismissGenerateDialog();
        if (TextUtils.isEmpty(path) || getActivity() == null) {
            NorToast.error(R.string.str_app_local_video_error_retry);
            return;
        }
        File videoFile = new File(path);
        // Only a regular file with non-zero length counts as success. A missing or empty output
        // gets an error toast instead.
        if (videoFile.exists() && videoFile.isFile() && videoFile.length() > 0) {
            MaterialEditActivity materialEditActivity = (MaterialEditActivity) getActivity();
            if (materialEditActivity == null) {
                return;
            }
            reportExportSuccess(exportCostTime);
            Logger.i(TAG, "ExportVideo Success! Item: %s File: %s", materialItem.biId, videoFile.getAbsolutePath());
            List<String> labels = getVideoLabels();
            String videoFilePath = getVideoFilePath();
            // "1" only when the billing service exists and reports a purchase.
            String useVip = "0";
            IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
            if (billingProxyService != null && billingProxyService.isPurchased()) {
                useVip = "1";
            }

            // An image output is shared with share type 2 and no preview URL. A video output uses
            // type 1 with the item's preview image.
            if (FileUtil.isImage(editOptions.videoOutputBean.type)) {
                //生成图片结果
                ShareIntent intent = new ShareIntent.ShareIntentBuilder()
                        .setShareType(2)
                        .setFrom(String.valueOf(mFromFlag))
                        .setUrl(path)
                        .setBiID(materialItem.biId)
                        .setBiName(materialItem.biName)
                        .setBlStrategy(materialItem.blStrategy)
                        .setDispatchID(materialItem.dispatchId)
                        .setStrategy(materialItem.strategy)
                        .setNeedPay(materialItem.needPay() ? "1" : "0")
                        .setUserIsVip(useVip)
                        .setTitle(materialItem.getShareTitle())
                        .setRequestCode(100)
                        .build();
                // When the fragment is not resumed, the share launch waits in pendingShareTask
                // until onResume.
                if (isResumed()) {
                    IShareResultService shareResultService = Axis.Companion.getService(IShareResultService.class);
                    shareResultService.startStartActivityForResult(getActivity(), intent);
                } else {
                    pendingShareTask = () -> {
                        startShareResult(intent);
                    };
                    Logger.i(TAG, "dont jump as is not resume");
                }
            } else {
                //生成视频结果
                ShareIntent intent = new ShareIntent.ShareIntentBuilder()
                        .setShareType(1)
                        .setFrom(String.valueOf(mFromFlag))
                        .setPreviewUrl(materialItem.biPreviewImg)
                        .setUrl(path)
                        .setBiID(materialItem.biId)
                        .setBiName(materialItem.biName)
                        .setBlStrategy(materialItem.blStrategy)
                        .setDispatchID(materialItem.dispatchId)
                        .setStrategy(materialItem.strategy)
                        .setNeedPay(materialItem.needPay() ? "1" : "0")
                        .setUserIsVip(useVip).setTitle(materialItem.getShareTitle())
                        .setRequestCode(100)
                        .build();
                if (isResumed()) {
                    IShareResultService shareResultService = Axis.Companion.getService(IShareResultService.class);
                    shareResultService.startStartActivityForResult(getActivity(), intent);
                } else {
                    pendingShareTask = () -> {
                        startShareResultLater(intent);
                    };
                }
                Logger.i(TAG, "atest handle by viewModel");
            }
        } else {
            Logger.i(TAG, "Video File is Not Exists! " + videoFile.getAbsolutePath());
            NorToast.error(R.string.str_app_local_video_error);
        }
    }

    private void startShareResult(ShareIntent intent) {
        IShareResultService shareResultService = Axis.Companion.getService(IShareResultService.class);
        shareResultService.startStartActivityForResult(getActivity(), intent);
    }

    private void startShareResultLater(ShareIntent intent) {
        IShareResultService shareResultService = Axis.Companion.getService(IShareResultService.class);
        shareResultService.startStartActivityForResult(getActivity(), intent);
    }

    /**
     * Reports a failed export using the item's id, pay flag and those strategy fields that are
     * non-null. key9 "1" marks this path, while reportExportSuccess sends the same event ids with
     * key8 instead.
     */
    private void onDownloadRecordEvent() {
        Property p = new Property();
        p.putString("key1", materialItem.biId);
        p.putString("key2", materialItem.needPay() ? "1" : "0");
        if (null != materialItem.blStrategy) {
            p.putString("key4", materialItem.blStrategy);
        }
        if (null != materialItem.dispatchId) {
            p.putString("key6", materialItem.dispatchId);
        }
        if (null != materialItem.strategy) {
            p.putString("key7", materialItem.strategy);
        }
        IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
        if (billingProxyService != null) {
            p.putString("key5", billingProxyService.isPurchased() ? "1" : "0");
        }
        p.putString("key9", "1");
        HiidoSDK.instance().reportTimesEvent(0, "20000", "0003", p);
    }

    private void reportExportSuccess(double duration) {
        Property p = new Property();
        p.putString("key1", materialItem.biId);
        p.putString("key2", materialItem.needPay() ? "1" : "0");
        if (null != materialItem.blStrategy) {
            p.putString("key4", materialItem.blStrategy);
        }
        if (null != materialItem.dispatchId) {
            p.putString("key6", materialItem.dispatchId);
        }
        if (null != materialItem.strategy) {
            p.putString("key7", materialItem.strategy);
        }
        IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
        if (billingProxyService != null) {
            p.putString("key5", billingProxyService.isPurchased() ? "1" : "0");
        }
        // The duration is concatenated as a double; for example the -1 passed by a plain onSuccess
        // is sent as "-1.0".
        p.putString("key8", duration + "");
        HiidoSDK.instance().reportTimesEvent(0, "20000", "0003", p);
    }

    /**
     * Bus handler, reached through the binder. For image outputs it finishes recording and exports
     * at once. Otherwise, when an edit child is present, it clicks the submit view, so the request
     * goes through submitListener's state checks.
     */
    @MessageBinding
    public void onRecordFinish(RecordFinishEvent recordFinishEvent) {
        if (editOptions != null && editOptions.videoOutputBean != null && FileUtil.isImage(editOptions.videoOutputBean.type)) {
            if (videoFragment instanceof VideoEditFragment) {
                ((VideoEditFragment) videoFragment).finishRecord();
            }
            submitVideo(materialItem.needWatermark());
        } else if (videoFragment instanceof VideoEditFragment) {
            submitLayout.submitView.performClick();
        }
    }

    private void showGenerateDialog() {
        if (getActivity() == null) {
            return;
        }
        generateDialog.setMessage(R.string.str_app_generate_ing);
        generateDialog.setProgress(0);
        // Cancel is offered only to purchasers; everyone else gets no cancel listener and waits
        // for the export to end.
        if (isPurchased()) {
            generateDialog.setOnCancelClickListener(v -> onGenerateCancel(v));
        } else {
            generateDialog.setOnCancelClickListener(null);
        }
        generateDialog.show();
    }

    /**
     * Dismisses the dialog, clears the exporting flag, cancels the child's export and stops the
     * simulated progress. Camera-type edits then get a CameraResetEvent.
     */
    private void onGenerateCancel(View v) {
        dismissGenerateDialog();

        NorToast.text(R.string.str_app_cancel_generate);
        isExporting = false;
        ((VideoExportable) videoFragment).cancelExport();
        if (exportCallback != null) {
            exportCallback.cancelTimer();
        }
        if (editOptions.containCameraType()) {
            Sly.Companion.postMessage(new CameraResetEvent(false, 0L));
        }
    }

    private void onUpdateSaveProgressDialog(int progress) {
        updateGenerateProgress(progress);
    }

    private void updateGenerateProgress(int progress) {
        // Updates are dropped while the dialog is hidden or the fragment is detached, so a late
        // tick after dismissal has no effect.
        if (generateDialog == null || !generateDialog.isShowing() || !isAdded()) {
            return;
        }
        generateDialog.setProgress(progress);
    }

    private void hideGenerateDialog() {
        dismissGenerateDialog();
    }

    private void dismissGenerateDialog() {
        if (generateDialog != null && generateDialog.isShowing()) {
            // Dismiss can throw when the window is already detached; the exception is only
            // printed.
            try {
                generateDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera-type items that are already downloaded hide the whole submit area. The activity block
     * runs afterwards, so state -1 makes the layout visible again. For any other state it hides
     * the in-layout submit and watermark views and moves submit to the activity's right action
     * button.
     */
    private void refreshSubmitView() {
        if (submitLayout != null) {
            int submitState = getSubmitState();
            if (materialItem.containCameraType()) {
                submitLayout.setStatus(submitState, videoRatio);
                if (materialItem != null && materialItem.isDownloaded()) {
                    submitLayout.setVisibility(View.GONE);
                }
            } else {
                submitLayout.setStatus(submitState, videoRatio);
            }
        }
        if (getActivity() != null && getActivity() instanceof MaterialEditActivity) {
            int submitState = getSubmitState();
            if (submitState == -1) {
                submitLayout.setVisibility(View.VISIBLE);
                ((MaterialEditActivity) getActivity()).setRightActionButton(null);
            } else {
                ((MaterialEditActivity) getActivity()).setRightActionButton(submitListener);
                submitLayout.submitView.setVisibility(View.GONE);
                submitLayout.submitWaterContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Begins with the item's pay state, and only a pay state of 0 is refined: it becomes -1 when
     * the local video file is missing or the provider still has to fetch, and the watermark pay
     * state otherwise. needToFetch is called only once the file exists. Example: pay state 0, file
     * present, nothing to fetch, watermark state 2 gives 2.
     */
    public int getSubmitState() {
        int state = materialItem.getPayState();

        if (state == 0) {
            if (localVideoFile == null || !localVideoFile.exists() || resourceProvider.needToFetch()) {
                state = -1;
            } else {
                state = materialItem.getWaterPayState();
            }
        }

        return state;
    }


    private static void onDownloadNext(Integer integer) throws Exception {
    }


    @Override
    public void onDestroy() {
        // Cleared first, so a deferred share cannot launch after destruction.
        pendingShareTask = null;
        dismissProgressDialog();
        dismissGenerateDialog();
        super.onDestroy();
        // Disposes tracked downloads, unzips and effect chains, so their callbacks stop reaching
        // this fragment.
        unSubscribe();
        if (exportCallback != null)
            exportCallback.cancelTimer();
        Logger.i(TAG, "MaterialLocalVideo Destroy");
        Sly.Companion.unSubscribe(this);
        try {
            // Deletes the CAMERAEFFECT cache that prepareEffect unzips into. Any failure,
            // including a null directory, is caught and printed.
            File dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.CAMERAEFFECT);
            FileUtil.deleteDirWithFile(dir.getAbsolutePath(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IADService service = Axis.Companion.getService(IADService.class);
        if (service != null) {
            service.destroyAd(AD_ID_MATERIAL_EDIT_BOTTOM);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_PREVIEW_STATE, isPreviewEdit);
        outState.putSerializable(BUNDLE_VIDEO_EDIT_OPTIONS, editOptions);
        // The view mode and options are always saved, but the hash only once preparation has
        // finished. A save made mid-download therefore stores no hash, and onCreate reads the
        // missing key as 0, which means no recovery.
        if (isLoadingMaterial || !isMaterialPrepared) {
            return;
        }
        // 存储资源的hashcode
        outState.putSerializable(BUNDLE_RESOURCE_HASH, getResourceHash());
    }

    /**
     * Looks only at the top-level entries of LOCALVIDEOEDIT. A missing folder, a plain file or an
     * empty listing gives 0. Each entry adds its length bitwise-ANDed with the hashCode of its
     * name. Example: length 12 (binary 1100) and hashCode 10 (1010) add 8. A negative hashCode is
     * sign-extended to long before the AND.
     */
    private long getResourceHash() {
        // 由文件夹内各文件的名字和大小累加得出
        File folder = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT);
        if (folder == null) return 0;
        if (!folder.exists() || folder.isFile()) return 0;
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) return 0;
        long resourceHash = 0;
        for (File f : files) {
            resourceHash += f.length() & f.getName().hashCode();
        }
        Logger.i(TAG, "Resource %s HashCode: %d", folder.getName(), resourceHash);
        return resourceHash;
    }

    /**
     * 确保目录存在
     *
     * @param dirPath 目录路径
     */
    private void ensureDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            Logger.e(TAG, "checkFolderExists empty");
            return;
        }
        File mediaStorageDir = new File(dirPath);
        // mkdir creates only the last path segment, so the parent has to exist already. A failure
        // is logged, and the caller gets no signal of it.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdir()) {
            Logger.e(TAG, "checkFolderExists mkdir failed path=" + dirPath);
            return;
        }
        Logger.i(TAG, "checkFolderExists exists path=" + dirPath);
    }

    /**
     * Only logs. A missing directory does not stop prepareMaterial, which goes on with its path.
     */
    private void reportFileExists(File file) {
        if (null == file) {
            Logger.e(TAG, "reportFileExists null == file");
            return;
        }
        if (!file.exists()) {
            Logger.e(TAG, "reportFileExists not path=" + file.getAbsolutePath());
        }

    }

    /**
     * false shows the preview child and true the edit child. It is saved across recreation, and
     * submitVideo checks it.
     */
    private boolean isPreviewEdit = false;

    private void showEditOrPreview(boolean isEdit, boolean needAutoPlay) {
        // Nothing is done when a child exists and the requested mode matches the current one.
        // Example: with the edit child shown, isEdit true returns at once.
        boolean create = videoFragment == null || isEdit != isPreviewEdit;
        if (!create)
            return;
        isPreviewEdit = isEdit;
        if (isEdit) {
            //show Edit
            if (editOptions == null) {
                // Only a fresh fragment builds new options, from the current item and the paths
                // that prepareMaterial set; options restored from saved state are used as they
                // are.
                editOptions = new VideoEditOptions();
                editOptions.materialId = materialItem.biId;
                editOptions.materialName = materialItem.biName;
                editOptions.materialUrl = materialItem.getVideoSource();
                editOptions.inputResourcePath = inputResourcePath;
                editOptions.inputWaterPath = null;
                editOptions.fontResourcePath = fontResourcePath;
                editOptions.mListPosi = listPosition;
                editOptions.playid = playId;
                editOptions.memoryId = memoryId;
                editOptions.resid = resId;
                editOptions.blStrategy = materialItem.blStrategy;
                editOptions.dispatchId = materialItem.dispatchId;
                editOptions.score = materialItem.score;
                editOptions.strategy = materialItem.strategy;
                editOptions.mFromFlag = mFromFlag;
                File mediaDataDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA);
                // Without the DATA cache directory, the editor is not opened.
                if (mediaDataDir == null) {
                    return;
                }
                String videoDataPath = mediaDataDir.getAbsolutePath();
                ensureDirectory(videoDataPath);
                editOptions.outputVideoPath = videoDataPath + File.separator;
                editOptions.coverUrl = materialItem.getPreviewImgUrl();
                editOptions.setInputBeanList(materialItem.inputList);
                editOptions.videoInputBean = materialItem.videoInput;
                editOptions.videoOutputBean = materialItem.videoOutput;
                editOptions.needWatermark = materialItem.needWatermark();

                editOptions.isAutoPlay = needAutoPlay;
                editOptions.pay = materialItem.pay;
                editOptions.freeConfig = materialItem.freeConfig;
                editOptions.playWithoutPayConfig = materialItem.playWithoutPayConfig;
            }
            try {
                if (videoFragment == null || !(videoFragment instanceof VideoEditFragment)) {
                    // Checksums of the input resources are written off the main thread while the
                    // editor attaches.
                    YYTaskExecutor.execute(this::saveChecksums);
                    FragmentManager childManager = getChildFragmentManager();
                    videoFragment = VideoEditFragmentFactory.create(getActivity(), editOptions);
                    FragmentTransaction transaction = childManager.beginTransaction();
                    // Non-camera items fade in. Camera-type items skip the animation and call
                    // clearPending on the host, which has to be a MaterialEditActivity.
                    if (materialItem == null || !materialItem.containCameraType()) {
                        transaction.setCustomAnimations(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
                    } else {
                        if (getActivity() != null) {
                            ((MaterialEditActivity) getActivity()).clearPending();
                        }
                    }
                    transaction.replace(R.id.video_play_container, videoFragment, TAG_VIDEO_FRAGMENT);
                    // commitAllowingStateLoss lets the swap go through even after the state has
                    // been saved; the swap is lost if the activity is then recreated.
                    transaction.commitAllowingStateLoss();
                }
            } catch (VideoEditException e) {
                NorToast.error(e.getUiTips());
                return;
            }
        } else {
            //show preview
            float maxWidth = DensityUtils.getWidthPx() - DensityUtils.dp2px(20.0F);
            MaterialResolver materialResolver = new MaterialResolver((int) maxWidth);
            String imgPath = materialItem.getMultPreImg(materialResolver);
            String videoPath = materialItem.getMultPreVideo(materialResolver);
            if (videoFragment == null || !(videoFragment instanceof MaterialPreviewNewFragment)) {
                // This child is added without a tag, so findFragmentByTag in onCreate does not
                // find it after recreation.
                videoFragment = MaterialPreviewNewFragment.newInstance(videoPath, imgPath, false, false, false, 0xFFFFFF);
                FragmentManager childManager = getChildFragmentManager();
                FragmentTransaction transaction = childManager.beginTransaction();
                transaction.replace(R.id.video_play_container, videoFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Only the edit child consumes touches. In every other case false is returned, and the event
     * continues.
     */
    @Override
    public boolean interceptTouch(MotionEvent ev) {
        if (videoFragment != null && videoFragment instanceof VideoEditFragment) {
            return ((VideoEditFragment) videoFragment).handleTouchEvent(ev);
        }
        return false;
    }

    /**
     * 操作：改播放中的素材
     * <p>
     * 1、goto prepare
     * 2、play after the success of the material
     */
    @MessageBinding
    public void onEffectSelect(EffectSelectEvent event) {
        Logger.w(TAG, "event select = " + event.toString());
        // The latest event is stored even while another is being processed. When the current one
        // ends, the ending path reposts selectedEffect if its index differs from the event it just
        // handled. Example: index 2 is running when index 5 arrives; 5 is stored and dropped, and
        // when 2 finishes, 5 is posted again.
        selectedEffect = event;
        // isEffectProcessing allows one effect change at a time. It is cleared in
        // onEffectResolveError, in prepareEffect's repost branch, in the unzip onError and in
        // openEffectEditor.
        if (isEffectProcessing.get()) {
            return;
        }
        isEffectProcessing.set(true);
        //change material and prepare
        if (videoFragment == null || !videoFragment.isAdded()) {
            // Without an attached child there is nothing to update, so the flag is released at
            // once.
            isEffectProcessing.set(false);
            return;
        }

        // Cancels the running download and every other tracked subscription before the new chain
        // starts, so an older selection cannot finish after this one.
        resetDownloadState();
        compositeDisposable.clear();
        // The selection is resolved and applied on the main thread, where the material fields are read.
        Observable.just(event.getMaterialItemList())
                .map(list -> resolveSelectedMaterial(list))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::trackEffectDisposable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(needReload -> prepareEffect(event, needReload), throwable -> onEffectResolveError(event, throwable));

    }

    /**
     * Releases the flag and replays a newer selection if there is one; this selection is not
     * applied.
     */
    private void onEffectResolveError(EffectSelectEvent event, Throwable throwable) {
        Logger.e(TAG, "effect select failed", throwable);
        isEffectProcessing.set(false);
        if (selectedEffect.getSelectIndex() != event.getSelectIndex()) {
            Sly.Companion.postMessage(selectedEffect);
        }
    }

    private AtomicBoolean isEffectProcessing = new AtomicBoolean(false);

    /**
     * The first selected entry wins. needReload is decided against the previous item before it is
     * replaced. The preview URL is published with postValue. With nothing selected,
     * the item stays the same but its paths are recomputed.
     */
    private Boolean resolveSelectedMaterial(List<MaterialItemInfo> materialItemInfoList) throws Exception {
        // 判断素材是否需要重新加载
        boolean isNeedReload = false;
        // 更新素材UI
        for (MaterialItemInfo item : materialItemInfoList) {
            if (item.getSelected()) {
                // needReload compares the old and new items before materialItem is replaced.
                // openEffectEditor later uses it to choose between creating a new edit child and
                // updating the current one.
                isNeedReload = materialItem.needReload(item.getMaterialItem());
                materialItem = item.getMaterialItem();
                editModel.getPreviewUrl().postValue(materialItem.getPreviewImgUrl());
                break;
            }
        }
        // Mirrors prepareMaterial's path derivation for the new item: id_biId plus a file name
        // under LOCALVIDEO.
        videoRatio = MaterialResourceUtil.parseVideoRatio(materialItem.getVideoSource());
        videoUrl = MaterialResourceUtil.removeSizeFromUrl(materialItem.getVideoSource());
        localVideoFile = new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEO), materialItem.id + "_" + materialItem.biId + File.separator + MaterialResourceUtil.videoFileNameFromUrl(videoUrl));
        return isNeedReload;
    }

    /**
     * Tracks the chain, so the compositeDisposable.clear made by the next selection, or by
     * unSubscribe, disposes it.
     */
    private void trackEffectDisposable(Disposable disposable) throws Exception {
        addDisposable(disposable);
    }

    private EffectSelectEvent selectedEffect;

    private void prepareEffect(EffectSelectEvent event, Boolean aBoolean) throws Exception {
        // A newer selection arrived while this one was resolving. This one is abandoned and the
        // newer event is posted again, so it runs through onEffectSelect from the start.
        if (selectedEffect.getSelectIndex() != event.getSelectIndex()) {
            // 状态还原
            isEffectProcessing.set(false);
            Sly.Companion.postMessage(selectedEffect);
            return;
        }
        // Effect resources unzip into CAMERAEFFECT using the same id_biId/name layout. An existing
        // path skips the unzip, and onDestroy deletes the whole directory.
        File file = new File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.CAMERAEFFECT), materialItem.id + "_" + materialItem.biId + File.separator + MaterialResourceUtil.videoFileNameFromUrl(videoUrl));
        if (file.exists()) {
            openEffectEditor(event, aBoolean, file.getAbsolutePath());
            return;
        }
        // Results are observed on the main thread, where the options, the child fragment and the
        // flags are changed.
        MaterialResourceUtil
                .unzipResource(videoUrl, localVideoFile.getAbsolutePath(), file.getAbsolutePath(), materialItem)
                .doOnSubscribe(this::trackUnzipDisposable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The observer's disposable becomes pendingDisposable, so
                        // resetDownloadState or a later selection can cancel the unzip.
                        addDisposable(disposable);
                        pendingDisposable = disposable;
                    }

                    @Override
                    public void onNext(Object o) {
                        // The editor opens on an emission. onComplete does nothing, so a chain
                        // that completes without emitting does not open it.
                        openEffectEditor(event, aBoolean, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed unzip clears the tracked subscription, shows a toast, releases
                        // the flag and replays any newer selection.
                        resetDownloadState();
                        NorToast.error(R.string.str_app_prepare_material_fail);
                        Logger.e(TAG, "unzip Failed:" + localVideoFile.getAbsolutePath(), throwable);
                        isEffectProcessing.set(false);
                        if (selectedEffect.getSelectIndex() != event.getSelectIndex()) {
                            Sly.Companion.postMessage(selectedEffect);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void trackUnzipDisposable(Disposable disposable) throws Exception {
        compositeDisposable.add(disposable);
    }

    /**
     * Rebuilds editOptions from the swapped item, with the unzipped folder as input and autoplay
     * off. A needReload of true then replaces the edit child; false pushes the new options into
     * the current edit child.
     */
    private void openEffectEditor(EffectSelectEvent event, Boolean aBoolean, String filePath) {
        resetDownloadState();
        // Marking the material prepared lets submitVideo accept the new item.
        isMaterialPrepared = true;
        Logger.i(TAG, "unzip Success:" + localVideoFile.getAbsolutePath());
        editOptions = new VideoEditOptions();
        editOptions.materialId = materialItem.biId;
        editOptions.materialName = materialItem.biName;
        editOptions.materialUrl = materialItem.getVideoSource();
        //下载后的素材路径作为我们的输入
        editOptions.inputResourcePath = filePath;
        editOptions.inputWaterPath = null;
        editOptions.fontResourcePath = fontResourcePath;
        editOptions.mListPosi = listPosition;
        editOptions.blStrategy = materialItem.blStrategy;
        editOptions.dispatchId = materialItem.dispatchId;
        editOptions.score = materialItem.score;
        editOptions.strategy = materialItem.strategy;
        editOptions.mFromFlag = mFromFlag;
        File mediaDataDir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.DATA);
        String videoDataPath = mediaDataDir.getAbsolutePath();
        ensureDirectory(videoDataPath);
        editOptions.outputVideoPath = videoDataPath + File.separator;
        editOptions.coverUrl = materialItem.getPreviewImgUrl();
        editOptions.setInputBeanList(materialItem.inputList);
        editOptions.videoInputBean = materialItem.videoInput;
        editOptions.videoOutputBean = materialItem.videoOutput;

        editOptions.isAutoPlay = false;
        editOptions.pay = materialItem.pay;
        editOptions.freeConfig = materialItem.freeConfig;
        editOptions.playWithoutPayConfig = materialItem.playWithoutPayConfig;
        if (aBoolean) {
            try {
                FragmentManager childManager = getChildFragmentManager();
                videoFragment = VideoEditFragmentFactory.create(getActivity(), editOptions);
                FragmentTransaction transaction = childManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_alpha, R.anim.slide_out_alpha);
                transaction.replace(R.id.video_play_container, videoFragment, TAG_VIDEO_FRAGMENT);
                transaction.commitAllowingStateLoss();
            } catch (VideoEditException e) {
                // On a VideoEditException the old child stays in place, and the error is only
                // printed.
                e.printStackTrace();
            }

        } else {
            if (videoFragment != null && videoFragment instanceof VideoEditFragment) {
                ((VideoEditFragment) videoFragment).updateOptions(editOptions);
            }
        }
        //还原状态
        isEffectProcessing.set(false);
        // The flag has just been released, after the child change; a selection that differs from
        // this event is posted again.
        if (selectedEffect.getSelectIndex() != event.getSelectIndex()) {
            Sly.Companion.postMessage(selectedEffect);
        }
    }

    /**
     * Cancels only the tracked download or unzip (remove also disposes it) and clears the loading
     * flag. Other subscriptions in compositeDisposable keep running.
     */
    private void resetDownloadState() {
        removeDisposable(pendingDisposable);
        pendingDisposable = null;
        isLoadingMaterial = false;
    }

    /**
     * The progress resets to 0 only when the dialog was showing; showDownloadDialog resets it
     * before each show anyway.
     */
    private void dismissProgressDialog() {
        if (downloadDialog == null)
            return;
        if (downloadDialog.isShowing()) {
            try {
                downloadDialog.dismiss();
                downloadDialog.setProgress(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One container for all subscriptions, created lazily by initObservers or addDisposable.
     * unSubscribe clears it rather than disposing it, so it can still be used after
     * prepareMaterial.
     */
    private CompositeDisposable compositeDisposable;

    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * 取消注册监听事件
     *
     * @param disposable 要移除的订阅
     */
    public void removeDisposable(Disposable disposable) {
        if (disposable != null && compositeDisposable != null) {
            // remove disposes the subscription as well as dropping it from the container.
            compositeDisposable.remove(disposable);
        }
    }

    /**
     * 取消所有默认事件监听事件
     */
    public void unSubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    private void initCoverView() {
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        // The width is the screen width minus 20 dp minus 1 px, and the height is 6/5 of the
        // width. Example: 1080 px at 3x density gives 1080 - 60 - 1 = 1019 wide and 1222 tall
        // after truncation.
        final float width = DensityUtils.getWidthPx() - DensityUtils.dp2px(20.0F) - 1;
        final float height = 6 * width / 5;
        ViewSizeUtils.setWidthAndHeight(coverImage, (int) width, (int) height);
    }

    private void loadCoverImage() {
        //  拍摄的素材不需要预览图
        if (materialItem != null && materialItem.containCameraType()) {
            coverImage.setVisibility(View.INVISIBLE);
            return;
        }

        // Nothing loads when the URL is empty or the image service is absent; the cover is then
        // left as it is.
        String coverUrl = materialItem.getPreviewImgUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            IImageService imageService = Axis.Companion.getService(IImageService.class);
            if (imageService != null)
                imageService.universalLoadUrl(coverUrl, coverImage, 0, -1);
        }
    }

    /**
     * Chains the download with resource preparation. concatWith starts prepareResources only after
     * the download completes, and onMaterialReady runs only when both have finished. A download
     * error skips preparation, and the final error handler only logs.
     */
    private void showDownloadDialog() {
        if (getActivity() == null) {
            return;
        }
        downloadDialog.setMessage(R.string.str_app_try_loading);
        downloadDialog.setProgress(0);
        // Cancel is offered only to purchasers.
        if (isPurchased()) {
            downloadDialog.setOnCancelClickListener(v -> onDownloadCancel(v));
        } else {
            downloadDialog.setOnCancelClickListener(null);
        }
        // isLoadingMaterial is set before subscribing, so submitVideo refuses exports while the
        // chain runs.
        downloadStartTime = SystemClock.elapsedRealtime();
        isLoadingMaterial = true;
        resourceProvider
                .downloadResources()
                .doOnNext(this::onDownloadProgress)
                .doOnError(this::onDownloadError)
                .doOnComplete(MaterialLocalVideoEditFragment::onDownloadComplete)
                .doOnSubscribe(this::onDownloadSubscribe)
                .doOnDispose(MaterialLocalVideoEditFragment::onDownloadDisposed)
                .concatWith(resourceProvider.prepareResources().doOnError(this::onPrepareError))
                .doOnComplete(MaterialLocalVideoEditFragment::onPrepareComplete)
                .subscribe(MaterialLocalVideoEditFragment::onDownloadNext, throwable -> Logger.e(TAG, "resource error " + throwable.getLocalizedMessage()), this::onMaterialReady);
    }

    /**
     * Disposes the download through resetDownloadState. Once disposed, the chain delivers no error
     * or completion, so onMaterialReady does not run.
     */
    private void onDownloadCancel(View v) {
        Logger.i(TAG, "Cancel download by user");
        isLoadingMaterial = false;
        resetDownloadState();
        dismissProgressDialog();
        NorToast.text(R.string.str_app_cancel_down_material);
    }

    private static void onDownloadDisposed() throws Exception {
    }

    private void onDownloadProgress(Integer progress) throws Exception {
        Logger.i(TAG, "resource download progress " + progress);
        downloadDialog.setProgress(progress);
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        Logger.i(TAG, "resource download error " + throwable.getLocalizedMessage());
        resetDownloadState();
        dismissProgressDialog();
        // A network type of -1 gets the no-network toast, and any other type gets the generic
        // download failure.
        if (NetworkUtil.getNetWorkType() == -1) {
            NorToast.error(R.string.str_null_network);
        } else {
            NorToast.error(R.string.str_app_download_fail);
        }
    }

    private static void onDownloadComplete() throws Exception {
        Logger.i(TAG, "resource download complete ");
    }

    /**
     * pendingDisposable is set at subscription time, so the dialog's cancel can reach the download
     * at once.
     */
    private void onDownloadSubscribe(Disposable d) throws Exception {
        addDisposable(d);
        pendingDisposable = d;
        downloadDialog.show();
    }

    private static void onPrepareComplete() throws Exception {
        Logger.e(TAG, "resource prepare complete");
    }

    /**
     * Performs the same cleanup as a download error; both end in the subscriber's log-only error
     * handler.
     */
    private void onPrepareError(Throwable throwable) throws Exception {
        Logger.e(TAG, "resource prepare error " + throwable.getLocalizedMessage());
        resetDownloadState();
        dismissProgressDialog();
        NorToast.error(R.string.str_app_download_fail);
    }

    /**
     * Order: stop tracking, close the dialog, recompute the submit state from the downloaded
     * files, mark the material prepared, then open the editor if the fragment is still active.
     */
    private void onMaterialReady() throws Exception {

        resetDownloadState();
        dismissProgressDialog();
        refreshSubmitView();
        isMaterialPrepared = true;
        isLoadingMaterial = false;
        if (isActive()) {
            showEditOrPreview(true, true);
        }
    }

    /**
     * Used for a fresh state 0: resources are prepared without a download, and the editor opens on
     * success. The subscription is not tracked; onPrepareSuccess checks isAdded before changing
     * the child.
     */
    void prepareMaterialResources() {
        resourceProvider.prepareResources()
                .subscribe(this::onPrepareSuccess, MaterialLocalVideoEditFragment::logPrepareError);
    }

    private void onPrepareSuccess() throws Exception {
        Logger.i(TAG, "prepare complete");
        isMaterialPrepared = true;
        if (isAdded()) {
            showEditOrPreview(true, true);
        }
    }

    private static void logPrepareError(Throwable throwable) throws Exception {
        Logger.e(TAG, "prepare error " + throwable.getLocalizedMessage());
    }

    /**
     * False when the billing service is absent.
     */
    private boolean isPurchased() {
        IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
        return billingProxyService != null && billingProxyService.isPurchased();
    }

    private MaterialResourceProvider resourceProvider;

    private static final String TAG = "MaterialLocalVideoEdit";
    /**
     * True from showDownloadDialog until resetDownloadState. While set, it blocks exports and the
     * resource-hash save.
     */
    private boolean isLoadingMaterial = false;
    /**
     * Set when resources are ready or an effect editor opens. It gates exports and the state-0
     * submit path.
     */
    private boolean isMaterialPrepared = false;
    /**
     * True when the saved hash matches the current resources; prepareMaterial then skips the cover
     * and re-preparation.
     */
    private boolean isRecovering = false;
    private boolean isExporting = false;

    private long downloadStartTime = 0;

    private static final String BUNDLE_PREVIEW_STATE = "bundle_preview_state";
    private static final String BUNDLE_VIDEO_EDIT_OPTIONS = "bundle_video_edit_options";
    private static final String BUNDLE_RESOURCE_HASH = "bundle_resource_hash";
    private static final String EXTRA_LIST_POSITION = "list_position";

    private static final String BUNDLE_HASH_TAG = "bundle_hash_tag";
    private static final String EXTRA_FROM_FLAG = "from_flag";
    private static final String EXTRA_AUTO_DOWNLOAD = "downloadRes";
    private static final String EXTRA_SOURCE_FROM = "source_from";
    private static final String ARG_MATERIAL_ITEM = "arg_material_item";
    private static final String EXTRA_PLAY_ID = "playid";
    private static final String EXTRA_MEMORY_ID = "memoryId";
    private static final String EXTRA_RES_ID = "resid";
    private static final String EXTRA_TAB_TYPE = "tab_type";
    private static final String EXTRA_IS_MV_MASTER = "ext_key_is_mvmaster";

    private static final String TAG_VIDEO_FRAGMENT = "tag_video_fragment";
    /**
     * Ad slot ids passed to the ad service. The bottom slot is destroyed by this id in onDestroy.
     */
    private static final int AD_ID_MATERIAL_EDIT_BOTTOM = 3;
    private static final int AD_ID_DOWNLOAD_DIALOG = 10;
    private static final int AD_ID_GENERATE_DIALOG = 11;

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is recorded in the shared model even when it is rejected below as a quick
            // repeat.
            if (null != editModel) {
                editModel.setSubmitClicked(true);
            }
            //防止快速连点
            if (CommonUtils.isFastClick(1000)) {
                return;
            }
            IAppsFlyerService appsFlyerService = Axis.Companion.getService(IAppsFlyerService.class);
            if (appsFlyerService != null) {
                appsFlyerService.clickMakeVideo();
            }
            final int state = getSubmitState();
            if (!canLeave(true)) {
                return;
            }
            Logger.i(TAG, "Submit Click:" + materialItem.biId);
            // A state-0 item whose resources are not prepared is treated as -1 and goes to the
            // download path. Example: state 0 and unprepared switches on -1; state 0 and prepared
            // switches on 0; any other state does nothing here.
            final boolean NOT_MATERIAL = (state == 0) && !isMaterialPrepared;
            switch (NOT_MATERIAL ? -1 : state) {
                case -1:
                    // The permission request is only fired; the download below starts without
                    // waiting for the answer.
                    if (!PermissionCheckUtil.checkHadPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionCheckUtil.requestPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                999);
                    }
                    isSubmitClicked = true;
                    if (isDownloadPending)
                        return;
                    // 显示下载框
                    showDownloadDialog();
                    break;
                case 0:
                    if (!isMaterialPrepared) {
                        NorToast.text(R.string.str_app_material_prepare);
                        return;
                    }
                    if (videoFragment == null || !(videoFragment instanceof VideoEditFragment)) {
                        String report = "";
                        if (getActivity() == null) {
                            report += ("activity=null");
                        }
                        report += ",mIsLoadingMaterialResource=" + isLoadingMaterial;
                        report += ",mIsMaterialPrepare=" + isMaterialPrepared;
                        report += ",mIsPreviewEdit=" + isPreviewEdit;
                        if (videoFragment == null) {
                            report += ("mVideoFragment=null");
                        } else {
                            report += "mVideoFragment=" + videoFragment.getClass().toString();
                        }
                    }
                    // Marks the submit as coming from the in-layout button, then exports with the
                    // item's watermark setting.
                    editOptions.mSubmitFrom = VideoEditOptions.SubmitFrom.OLD_BTN;
                    Logger.i(TAG, "submit button click: PlanA");
                    submitVideo(materialItem.needWatermark());
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener withWatermarkListener = this::submitWithWatermark;

    private View.OnClickListener noWatermarkListener = MaterialLocalVideoEditFragment::submitWithoutWatermark;

}
