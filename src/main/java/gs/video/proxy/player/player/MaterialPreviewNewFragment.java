/*
 * Shows one video of a paged set of previews: it reads its URLs, index and style flags from the
 * arguments, draws a cover image with Glide, then creates a texture-view player and starts loading
 * the video. A view model taken from the host activity holds the current page index and a mute
 * flag. Observers on both, plus the player's start message, decide whether this page plays and at
 * what volume, so only the page whose index matches can be heard or keep playing. Player messages
 * drive the progress bar, and lifecycle callbacks pause, stop and finally release the player.
 */
package gs.video.proxy.player.player;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.yy.transvod.api.VodMonitorMetric;
import com.yy.transvod.download.CronetConfig;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.OnMessageListenerWrapper;
import com.yy.transvod.yyplayer.OnPlayerStatisticsListener;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import gs.template.util.DensityUtils;
import gs.template.util.DeviceUtils;
import gs.template.util.NetworkUtil;
import gs.template.util.http.DiskCache;
import gs.video.proxy.R;
import gs.video.proxy.viewmodel.BillingUiViewModel;
import gs.video.proxy.widget.PlayrStateView;

import java.io.File;

import tv.athena.klog.api.Logger;

public class MaterialPreviewNewFragment extends Fragment implements TextureView.SurfaceTextureListener, View.OnClickListener, PreviewMarker {

    protected ViewGroup surfaceContainer;
    protected ProgressBar loadingBar;
    protected PlayrStateView stateView;
    private BillingUiViewModel viewModel;
    /**
     * Ten dp in pixels, used as side and bottom inset when the new progress style is on.
     */
    private int marginPx;
    private String videoUrl;
    private String previewUrl;
    protected ImageView coverView;
    /**
     * Position of this page, compared against the view model's current index to decide play and
     * volume.
     */
    private int mIndex;
    /**
     * When true the surface container fills its parent and the bottom progress bar is visible.
     */
    private boolean isResult = false;

    //底部进度条
    protected ProgressBar mProgressBar;
    //按照视频宽高比，裁剪进行显示使用
    private float progress = 0;
    private Boolean newProgressStyle = false;

    /**
     * Through this factory both the result flag and the new progress style are false, so the bar
     * stays invisible and keeps its default drawable.
     */
    public static MaterialPreviewNewFragment newInstance(String videoUrl, String previewUrl, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_VIDEO_URL", videoUrl);
        bundle.putString("KEY_PREVIEW_URL", previewUrl);
        bundle.putBoolean("KEY_IS_RESULT", false);
        bundle.putBoolean("KEY_NEW_PROGRESS_STYLE", false);
        bundle.putInt("key_index", index);
        MaterialPreviewNewFragment fragment = new MaterialPreviewNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each key is read only when present, so a field keeps its default if the argument is
        // missing.
        if (bundle != null && bundle.containsKey("KEY_VIDEO_URL")) {
            videoUrl = bundle.getString("KEY_VIDEO_URL");
        }

        if (bundle != null && bundle.containsKey("KEY_PREVIEW_URL")) {
            previewUrl = bundle.getString("KEY_PREVIEW_URL");
        }

        if (bundle != null && bundle.containsKey("KEY_IS_RESULT")) {
            isResult = bundle.getBoolean("KEY_IS_RESULT");
        }

        if (bundle != null && bundle.containsKey("KEY_NEW_PROGRESS_STYLE")) {
            newProgressStyle = bundle.getBoolean("KEY_NEW_PROGRESS_STYLE");
        }

        if (bundle != null && bundle.containsKey("key_index")) {
            mIndex = bundle.getInt("key_index");
        }


        marginPx = DensityUtils.dp2px(10);

        // Scoped to the activity, so every preview fragment in the same activity shares one
        // instance and sees the same index and mute state.
        viewModel = ViewModelProviders.of(getActivity()).get(BillingUiViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.previwer_new_fragment, null);

        // Must be a RelativeLayout, because attachPlayerView adds the texture view with
        // RelativeLayout parameters.
        surfaceContainer = (RelativeLayout) view.findViewById(R.id.surface_container);
        coverView = view.findViewById(R.id.cover);
        mProgressBar = view.findViewById(R.id.bottom_progressbar);
        // INVISIBLE rather than GONE keeps the bar's space, and updateProgressValue only writes
        // progress while the bar is VISIBLE.
        if (isResult) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        loadingBar = view.findViewById(R.id.loading);
        stateView = view.findViewById(R.id.state_view);
        stateView.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        if (newProgressStyle && getContext() != null) {
            mProgressBar.setProgressDrawable(ActivityCompat.getDrawable(getContext(), R.drawable.new_post_progress));
        }
        return view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Log.d("surface_", "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("surface_", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("surface_", "onSurfaceTextureDestroyed");
        // Returning false means the TextureView will not release the SurfaceTexture itself after
        // this callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("surface_", "onSurfaceTextureUpdated");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops the layout's dimension ratio so the container fills the screen; the parent must be
        // a ConstraintLayout or the cast fails.
        if (isResult) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) surfaceContainer.getLayoutParams();
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.dimensionRatio = null;
            surfaceContainer.setLayoutParams(layoutParams);
        }

        // With no preview image the video URL itself is loaded as the cover, bounded to 720 by 500
        // before cropping.
        if (previewUrl == null || previewUrl.isEmpty()) {
            Glide.with(this)
                    .load(videoUrl)
                    .override(720, 500)
                    .centerCrop()
                    .into(coverView);
        } else {
            Glide.with(this)
                    .load(previewUrl)
                    .centerCrop()
                    .into(coverView);
        }


        // Runs before the observers subscribe; the observers return early while the player is
        // still null.
        setUpMediaPlayer(videoUrl);

        // Example: with mIndex 2, an index of 2 and mute false gives volume 100 and play; an index
        // of 3 gives volume 0 and pause.
        viewModel.getCurrentIndex().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) return;
                if (viewModel.getMuted().getValue() == null) return;
                if (player == null) return;
                boolean mute = viewModel.getMuted().getValue();
                if (integer == mIndex && !mute) {
                    player.setVolume(100);
                    Logger.w("video", "index = " + mIndex + "index set volume 100");
                } else {
                    player.setVolume(0);
                    Logger.w("video", "index = " + mIndex + " set volume 0");
                }

                if (integer == mIndex) {
                    player.play();
                    Logger.w("video", "index = " + mIndex + "match, play");
                } else {
                    player.pausePlay();
                }
            }
        });

        // Mute changes only adjust volume and never start or pause playback.
        viewModel.getMuted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == null) return;
                if (viewModel.getCurrentIndex().getValue() == null) return;
                if (player == null) return;
                boolean match = viewModel.getCurrentIndex().getValue() == mIndex;
                if (match && !aBoolean) {
                    player.setVolume(100);
                    Logger.w("video", "index = " + mIndex + "mute set volume 100");
                } else {
                    player.setVolume(0);
                    Logger.w("video", "index = " + mIndex + "mute set volume 0");
                }
            }
        });
    }

    /**
     * The texture view is detached from any earlier parent first, since addView throws if the
     * child already has one.
     */
    protected void attachPlayerView(TextureView mTextureView) {
        if (surfaceContainer.getChildCount() > 0) {
            surfaceContainer.removeAllViews();
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (mTextureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTextureView.getParent()).removeView(mTextureView);
        }
        surfaceContainer.addView(mTextureView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.state_view:
                // Offline taps on a network URL are ignored, while a local path can still be
                // toggled.
                if (!NetworkUtil.isAvailable(getContext()) && !TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
                    return;
                }
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                if (isPlaying()) {
                    // Set so the next onResume does not restart playback the user stopped.
                    pausedByUser = true;
                    pausePreview();
                    changeUiToPaused();
                } else {
                    resumePreview();
                    changeUiToPlaying();
                }
                break;
            case R.id.surface_container:
                showControlsTemporarily();
                break;
        }
    }

    private void hideStateView() {
        stateView.setVisibility(View.INVISIBLE);
    }

    private void showControlsTemporarily() {
        cancelHideTask();
        stateView.setVisibility(View.VISIBLE);
        // Delay is 2000 + 500 = 2500 ms; any earlier hide task is cancelled first so only one is
        // pending.
        mHandler.postDelayed(hideTask, DateUtils.SECOND_IN_MILLIS * 2 + DateUtils.SECOND_IN_MILLIS / 2);
    }

    private void cancelHideTask() {
        if (hideTask != null) {
            mHandler.removeCallbacks(hideTask);
        }
    }


    private void onSeekEnd() {
    }


    private void changeUiToPlaying() {
        Logger.i("MaterialPreviewNewFragment", "changeUiToPlayingShow");
        loadingBar.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        refreshControls();
    }

    private void changeUiToPaused() {
        Logger.i("MaterialPreviewNewFragment", "changeUiToPause");
        loadingBar.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        refreshControls();
    }

    private boolean pausedByUser = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed here: it skips one automatic resume and is then cleared.
        if (!pausedByUser) {
            resumePreview();
        }
        pausedByUser = false;
        Logger.w("MaterialPreviewNewFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePreview();
        Logger.w("MaterialPreviewNewFragment", "onPause");
    }

    @Override
    public void onDestroyView() {
        // Stops playback when the view goes away but keeps the player object until onDestroy
        // releases it.
        super.onDestroyView();
        if (player != null) {
            player.stopPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }


    private void refreshControls() {
    }

    /**
     * Sizes or offsets the bar from the container height, only after the player has reported it is
     * ready and the container is laid out.
     */
    private void updateProgressBar() {
        if (progress <= 0 && !isReady) {
            return;
        }

        if (!isReady) {
            return;
        }

        int h = surfaceContainer.getHeight();

        if (h == 0 || mProgressBar == null) {
            return;
        }

        // Example: progress 0.5 with height 1000 gives width 500, minus 20 pixels of side insets
        // in the new style.
        if (progress < 1) {
            if (newProgressStyle) {
                mProgressBar.getLayoutParams().width = (int) (progress * h) - marginPx * 2;
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mProgressBar.getLayoutParams();
                params.height = DensityUtils.dp2px(3);
                params.setMargins(0, 0, 0, marginPx);/*//设置左上右下的边距*/
            } else {
                mProgressBar.getLayoutParams().width = (int) (progress * h);
            }
        } else {
            // Example: height 1000, width 500, progress 2 gives a visible video height of 250 and
            // a bottom margin of (1000 - 250) / 2 = 375, so the bar sits at the video's lower
            // edge.
            int w = surfaceContainer.getWidth();
            if (w != 0) {
                if (newProgressStyle) {
                    mProgressBar.getLayoutParams().width = w - marginPx * 2;
                    mProgressBar.getLayoutParams().height = DensityUtils.dp2px(3);
                    ((ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams())
                            .setMargins(0, 0, 0, (int) ((h - w / progress) / 2) - marginPx);//设置左上右下的边距
                } else {
                    ((ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams())
                            .setMargins(0, 0, 0, (int) ((h - w / progress) / 2));//设置左上右下的边距
                }
            }

        }
        mProgressBar.requestLayout();
    }

    /**
     * Set on the start message and cleared on release; isPlaying and the hide task both check it.
     */
    private boolean isReady = false;//播放器准备成功

    /**
     * Bound to the main looper so the hide task touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public class HideControlsTask implements Runnable {
        @Override
        public void run() {
            // Leaves controls shown before the player is ready, while paused, or once the fragment
            // has no activity context.
            if (!isReady) {
                return;
            }
            if (isPlaying() && getContext() != null && getContext() instanceof Activity) {
                hideStateView();
            }
        }
    }

    private HideControlsTask hideTask = new HideControlsTask();
    private void setUpMediaPlayer(String url) {
        Logger.w("MaterialPreviewNewFragment", "setUpMedialPlayer videoUrl=%s" + url);

        // Needs the fragment attached, since createPlayer uses its context and activity; an empty
        // URL creates no player at all.
        if (!isAdded() || url == null || url.isEmpty()) {
            return;
        }
        createPlayer();

        // The cast relies on mIsTextureView being set in createPlayer's config.
        attachPlayerView((TextureView) player.getPlayerView());
        player.playUrl(url);
    }

    private OnPlayerStatisticsListener statisticsListener = new OnPlayerStatisticsListener() {
        @Override
        public void handleEagleEyesMetrics(final VodMonitorMetric vodMonitorMetric) {
        }

        @Override
        public void handleHiidoStats(final String hiidoData) {
        }
    };

    /**
     * Records the latest message type; nothing in this class reads it back.
     */
    private int lastMessageType = -1;
    private OnMessageListenerWrapper messageListener = new OnMessageListenerWrapper() {
        public void handleMsg(MsgParamsEventArgs eventArgs) {
            if (eventArgs == null) {
                return;
            }
            lastMessageType = eventArgs.type;
            Logger.d("MaterialPreviewNewFragment", "handle msg: " + eventArgs.type + " arg1:" + eventArgs.param1 + " arg2:" + eventArgs.param2);
            // message type codes of the player SDK
            switch (eventArgs.type) {
                case 4:
                    onBufferingStart();
                    break;
                case 2:
                    onBufferingEnd();
                    break;
                case 3:
                    // param1 and param2 are narrowed to int and treated as the current position
                    // and the total.
                    updateProgressValue((int) eventArgs.param1, (int) eventArgs.param2);
                    break;
                case 7:
                    showError((int) eventArgs.param1);
                    break;
                case 15:
                    onPlayStarted();
                    break;
                case 5:
                    onSeekEnd();
                    break;
                case 25:
                    onPlaybackEnded();
                    break;
                default:
            }
        }
    };

    /**
     * Visibility 0 is VISIBLE. Example: current 30 and total 120 give 30 / 120 * 100 = 25.
     */
    private void updateProgressValue(int current, int total) {
        if (mProgressBar.getVisibility() == 0) {
            int progress = (int) (current / (float) total * 100);
            mProgressBar.setProgress(progress);
        }
    }

    private void showError(int errCode) {
        Logger.e("MaterialPreviewNewFragment", "errorcode = " + errCode);
    }

    private void onBufferingStart() {
    }

    private void onBufferingEnd() {
    }

    /**
     * Hides the cover and spinner, marks the player ready, then applies the same volume and pause
     * rules as the observers for the state already in the view model.
     */
    private void onPlayStarted() {
        coverView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);

        isReady = true;

        updateProgressBar();
        // A missing index counts as no match, so the page is paused and, if the mute value is
        // known, silenced.
        boolean match = viewModel.getCurrentIndex().getValue() != null && viewModel.getCurrentIndex().getValue() == mIndex;
        if (viewModel.getMuted().getValue() != null) {
            if (!match) {
                player.setVolume(0);
            } else if (!viewModel.getMuted().getValue()) {
                player.setVolume(100);
            } else {
                player.setVolume(0);
            }
        }
        if (!match) {
            player.pausePlay();
        }
    }

    /**
     * Only the current page reports completion, so preloaded neighbours that finish do not advance
     * the view model.
     */
    private void onPlaybackEnded() {
        if (viewModel.getCurrentIndex().getValue() == null) {
            return;
        }

        if (mIndex == viewModel.getCurrentIndex().getValue()) {
            viewModel.onVideoCompleted(mIndex);
        }
    }

    public void resumePreview() {
        Logger.i("MaterialPreviewNewFragment", "resumePreview");
        if (player == null) {
            return;
        }
        // Checks the player's own state rather than isReady, so this can call play before the
        // start message.
        if (!player.isPlaying()) {
            player.play();
        }
    }

    public void pausePreview() {
        Logger.i("MaterialPreviewNewFragment", "pausePreview");
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pausePlay();
        }
    }

    /**
     * Reports false until the start message arrives, even if the player is already running.
     */
    public boolean isPlaying() {
        if (player == null || !isReady) {
            return false;
        } else {
            return player.isPlaying();
        }
    }

    private YYPlayerProtocol player;

    /**
     * Creates the player once and reuses it; listeners are attached here so all messages reach
     * this fragment.
     */
    private YYPlayerProtocol createPlayer() {
        if (player == null) {
            YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
            config.mGslbAppId = "YOUR_GSLB_APP_ID";
            config.mIsTextureView = true;
            config.mDeviceId = "";
            config.mLocalize = DeviceUtils.getSystemCountry();
            config.mCacheDir = createCacheDirPath(getActivity());
            config.mCronetConfig = new CronetConfig("{}");

            player = YYPlayerProtocol.Factory.createYYPlayer(getContext(), null, config);
            player.setDisplayMode(1);
            player.setCacheTime(500);
            player.setOnPlayerStatisticsListener(statisticsListener);
            player.setOnMessageWrapperListener(messageListener);
        }

        return player;
    }

    private String createCacheDirPath(Context context) {
        try {
            // Each call gets a new directory named by the current time, so every player gets its
            // own cache folder.
            File file = DiskCache.getExternalFilesDir(context,
                    "yy_video/" + System.currentTimeMillis());
            if (!file.exists()) {
                //create yy_video dir
                if (!file.mkdirs()) {
                    // On failure an empty string is returned and used as the cache directory.
                    return "";
                }
            }
            return file.getAbsolutePath() + "/";
        } catch (Exception e) {
            return "";
        }
    }

    public void releasePlayer() {
        if (player == null) return;
        // Clears readiness before stopping so isPlaying and the hide task stop acting, then nulls
        // the player so every later call returns early.
        isReady = false;
        player.stopPlay();
        player.releasePlayer();
        player = null;
    }
}
