/*
 * Shows a looping video preview over a cover image, using options read from the fragment arguments
 * and one player that outlives view recreation. onCreate reads the arguments, onCreateView sizes
 * and wires the views, and onViewCreated loads the cover. onViewCreated then either creates the
 * player or moves the existing player's texture view into the new container. Player messages hide
 * the cover and loading indicator on the first frame, drive the bottom progress bar, and show the
 * state icon on error. isReady and pausedByUser carry playback state across taps, pauses and view
 * recreation, and onDestroy stops and releases the player.
 */
package gs.template.share;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.yy.transvod.yyplayer.BasePlayerConstant;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.OnMessageListenerWrapper;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import gs.template.util.MaterialMediaPlayerProtocol;

/**
 * Plays one video (looping) over its cover image. Used for the result on the share screen, the
 * template preview in the editor and the intro dialog. A tap on the video pauses or resumes it.
 */
public class MaterialPreviewNewFragment extends Fragment implements MaterialMediaPlayerProtocol, View.OnClickListener {

    /**
     * newInstance writes these keys and onCreate reads them back, so both must use the same key
     * for each value.
     */
    private static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";
    private static final String KEY_PREVIEW_URL = "KEY_PREVIEW_URL";
    private static final String KEY_IS_RESULT = "KEY_IS_RESULT";
    private static final String KEY_NEW_PROGRESS_STYLE = "KEY_NEW_PROGRESS_STYLE";
    private static final String KEY_MUTE = "KEY_MUTE";
    private static final String KEY_BG_COLOR = "KEY_BG_COLOR";
    private static final String KEY_RATIO = "KEY_RATIO";

    private String videoUrl;
    private String previewUrl;
    private boolean isResult;
    private boolean newProgressStyle;
    private boolean mute;
    /**
     * This default is kept when there are no arguments, and onCreate also falls back to black when
     * the key is missing.
     */
    private int bgColor = Color.BLACK;
    private String ratio;

    private ViewGroup surfaceContainer;
    private ImageView coverView;
    private ImageView stateView;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;

    /**
     * Created once in setUpMediaPlayer and kept until onDestroy, so it survives the loss of the
     * view and is attached again to the next one.
     */
    private YYPlayerProtocol player;
    /**
     * Set by the first video frame and cleared in onDestroy. While it is false, the cover and
     * loading indicator stay up and isPlaying reports false.
     */
    private boolean isReady = false;
    /**
     * Set only by onClick. It keeps onResume from restarting a preview the user paused, and it
     * decides the state icon when the view is recreated.
     */
    private boolean pausedByUser = false;

    public static MaterialPreviewNewFragment newInstance(String videoUrl, String previewUrl, boolean isResult,
                                                         boolean newProgressStyle) {
        // This shorter form keeps sound on, uses a black background and passes no ratio, so the
        // player fills its container.
        return newInstance(videoUrl, previewUrl, isResult, newProgressStyle, false, Color.BLACK, null);
    }

    public static MaterialPreviewNewFragment newInstance(String videoUrl, String previewUrl, boolean isResult,
                                                         boolean newProgressStyle, boolean mute, int bgColor) {
        return newInstance(videoUrl, previewUrl, isResult, newProgressStyle, mute, bgColor, null);
    }

    /**
     * @param ratio dimension ratio of the player ("w:h"), or null to fill the container
     */
    public static MaterialPreviewNewFragment newInstance(String videoUrl, String previewUrl, boolean isResult,
                                                         boolean newProgressStyle, boolean mute, int bgColor,
                                                         String ratio) {
        // The options go into the arguments bundle rather than into fields, so they come back when
        // the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VIDEO_URL, videoUrl);
        bundle.putString(KEY_PREVIEW_URL, previewUrl);
        bundle.putBoolean(KEY_IS_RESULT, isResult);
        bundle.putBoolean(KEY_NEW_PROGRESS_STYLE, newProgressStyle);
        bundle.putBoolean(KEY_MUTE, mute);
        bundle.putInt(KEY_BG_COLOR, bgColor);
        bundle.putString(KEY_RATIO, ratio);
        MaterialPreviewNewFragment fragment = new MaterialPreviewNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoUrl = bundle.getString(KEY_VIDEO_URL);
            previewUrl = bundle.getString(KEY_PREVIEW_URL);
            isResult = bundle.getBoolean(KEY_IS_RESULT);
            newProgressStyle = bundle.getBoolean(KEY_NEW_PROGRESS_STYLE);
            mute = bundle.getBoolean(KEY_MUTE);
            // Only bgColor has an explicit default; the other getters fall back to null or false
            // when a key is absent.
            bgColor = bundle.getInt(KEY_BG_COLOR, Color.BLACK);
            ratio = bundle.getString(KEY_RATIO);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.material_preview_new_fragment, container, false);
        view.setBackgroundColor(bgColor);
        surfaceContainer = view.findViewById(R.id.surface_container);
        coverView = view.findViewById(R.id.cover);
        stateView = view.findViewById(R.id.state_view);
        loadingBar = view.findViewById(R.id.loading);
        progressBar = view.findViewById(R.id.bottom_progressbar);
        // The progress bar is shown for a result; the new style draws it thicker.
        progressBar.setVisibility(isResult ? View.VISIBLE : View.INVISIBLE);
        if (newProgressStyle) {
            progressBar.setScaleY(2f);
        }
        // A non-empty ratio from the arguments is applied now, and updateRatio can replace it
        // later.
        if (!TextUtils.isEmpty(ratio)) {
            setDimensionRatio(ratio);
        }
        // Taps on the video and on the state icon both go to onClick, which toggles playback.
        surfaceContainer.setOnClickListener(this);
        stateView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a preview image the cover is taken from the video itself.
        String cover = TextUtils.isEmpty(previewUrl) ? videoUrl : previewUrl;
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).centerCrop().into(coverView);
        }
        // Runs after the cover load has started, so the cover shows until the first frame hides
        // it.
        setUpMediaPlayer();
    }

    /**
     * The video's width/height ratio, e.g. 0.5625 for 720x1280.
     */
    public void updateRatio(Float ratio) {
        // Rejects null, zero, negative and infinite ratios, and also calls made before
        // onCreateView, when there is no container yet. A ratio of 0.5625 is passed on as the
        // string "0.5625", which ConstraintLayout reads as width divided by height.
        if (ratio == null || ratio <= 0 || ratio.isInfinite() || surfaceContainer == null) {
            return;
        }
        setDimensionRatio(String.valueOf(ratio));
    }

    private void setDimensionRatio(String dimensionRatio) {
        ViewGroup.LayoutParams params = surfaceContainer.getLayoutParams();
        // Takes effect only when the container sits directly in a ConstraintLayout; with any other
        // layout params the ratio is ignored.
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).dimensionRatio = dimensionRatio;
            // Setting the params again requests a new layout, so the changed ratio is applied.
            surfaceContainer.setLayoutParams(params);
        }
    }

    private void setUpMediaPlayer() {
        // Without a video URL no player is made. Only the cover shows, and taps do nothing because
        // onClick needs a player.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (player != null) {
            // The view was recreated: move the existing player into the new container.
            Object existingView = player.getPlayerView();
            if (existingView instanceof TextureView) {
                TextureView textureView = (TextureView) existingView;
                if (textureView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) textureView.getParent()).removeView(textureView);
                }
                surfaceContainer.removeAllViews();
                surfaceContainer.addView(textureView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Restores the indicators from the kept state. Loading shows until the first frame has
            // come; after it, the cover stays hidden and the state icon shows only for a user
            // pause.
            loadingBar.setVisibility(isReady ? View.INVISIBLE : View.VISIBLE);
            if (isReady) {
                coverView.setVisibility(View.INVISIBLE);
                stateView.setVisibility(pausedByUser ? View.VISIBLE : View.INVISIBLE);
            }
            return;
        }
        YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
        // The player must render into a TextureView, because only that kind of player view is
        // added to the container here and moved when the view is recreated.
        config.mIsTextureView = true;
        player = YYPlayerProtocol.Factory.createYYPlayer(getContext(), null, config);
        // A loop count of -1 keeps the video repeating.
        player.setNumberOfLoops(-1);
        player.setVolume(mute ? 0 : 100);
        // Messages go to messageListener, which touches views only while this fragment has a view.
        player.setOnMessageWrapperListener(messageListener);
        Object playerView = player.getPlayerView();
        if (playerView instanceof TextureView) {
            surfaceContainer.removeAllViews();
            surfaceContainer.addView((TextureView) playerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The loading indicator stays up until a first-frame or error message hides it.
        loadingBar.setVisibility(View.VISIBLE);
        player.playUrl(videoUrl);
    }

    private final OnMessageListenerWrapper messageListener = new OnMessageListenerWrapper() {
        @Override
        public void handleMsg(MsgParamsEventArgs args) {
            // getView() is null after the view is destroyed and before the next one is created;
            // messages arriving then are dropped.
            if (args == null || getView() == null) {
                return;
            }
            switch (args.type) {
                case BasePlayerConstant.MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME:
                    // From here on, isPlaying can report true and forceResumePreview may hide the
                    // state icon.
                    isReady = true;
                    coverView.setVisibility(View.INVISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    stateView.setVisibility(View.INVISIBLE);
                    break;
                case BasePlayerConstant.MSG_PLAY_TIME_CHANGED:
                    // param1 is the position and param2 the length, both in ms.
                    if (args.param2 > 0) {
                        // Reached only with a positive length. Example: a position of 15000 ms in
                        // 60000 ms sets the progress to 25.
                        progressBar.setProgress((int) (args.param1 * 100 / args.param2));
                    }
                    break;
                case BasePlayerConstant.MSG_PLAY_ERROR:
                    // An error leaves the cover in place and shows the state icon. A tap then goes
                    // to onClick, which finds nothing playing and asks the player to play again.
                    loadingBar.setVisibility(View.INVISIBLE);
                    stateView.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps are ignored until the player exists.
        if (player == null) {
            return;
        }
        // Before the first frame isPlaying is false, so a tap then asks the player to play rather
        // than to pause.
        if (isPlaying()) {
            pausedByUser = true;
            pausePreview();
        } else {
            pausedByUser = false;
            forceResumePreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A preview the user paused stays paused.
        if (!pausedByUser) {
            forceResumePreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses on every pause of the fragment but leaves pausedByUser unchanged, so onResume
        // resumes playback unless the user had paused it.
        pausePreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // isReady is cleared so that isPlaying reports false from here on.
            isReady = false;
            // The player is stopped before it is released, then the reference is dropped so later
            // calls see no player.
            player.stopPlay();
            player.releasePlayer();
            player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        // All three must hold: a player exists, a first frame has been shown, and the player
        // itself is playing.
        return player != null && isReady && player.isPlaying();
    }

    @Override
    public void pausePreview() {
        // Only a playing player is paused, and the state icon then shows. stateView is null before
        // onCreateView, so a pause at that point touches no view.
        if (player != null && player.isPlaying()) {
            player.pausePlay();
            if (stateView != null) {
                stateView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void forceResumePreview() {
        if (player != null && !player.isPlaying()) {
            player.play();
            // The state icon is hidden only after the first frame, so an icon shown by an error
            // before any frame stays up.
            if (stateView != null && isReady) {
                stateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills rect with the part of the player shown on screen; false when none of it is.
     */
    @Override
    public boolean getVisibleRect(Rect rect) {
        // getGlobalVisibleRect fills rect in screen coordinates.
        return surfaceContainer != null && surfaceContainer.getGlobalVisibleRect(rect);
    }

    /**
     * True while at least half of the player's height is scrolled into view.
     */
    @Override
    public boolean isScrollVisibleRect(Rect rect) {
        if (surfaceContainer == null || !surfaceContainer.getLocalVisibleRect(rect)) {
            return false;
        }
        // Example: a player 400 px tall with 200 px visible gives 400 >= 400, which is true; with
        // 199 px visible the result is false.
        return rect.height() * 2 >= surfaceContainer.getHeight();
    }
}
