/*
 * Hosts one video in a FrameLayout and drives the player from it. Setters store the path, play
 * mode and listeners, and they must run before start() reads them. start() builds the player on
 * its first call and plays the path. Player messages come back through onPlayerMessage and are
 * turned into MediaCallback events or an error-listener call. pause and resume act on the same
 * player, which onDestroy releases.
 */
package gs.template.edit.videoeditor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ycloud.svplayer.MediaPlayer;
import com.yy.transvod.yyplayer.BasePlayerConstant;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import gs.template.edit.videoeditor.callback.MediaCallback;

/**
 * Full-size playback of one video file or URL with the player: it tells the callback when the
 * video is prepared and rendering, its progress (ms) and when it stops, and the error listener
 * when it cannot be played. Play mode 1 loops the video; other modes play it once.
 */
public class VideoPreviewFragment extends Fragment {

    /**
     * Created lazily by start() and set back to null in onDestroy; every other method checks it
     * for null first.
     */
    private YYPlayerProtocol player;
    private FrameLayout container;
    private String videoPath;
    private boolean previewFlag;
    private boolean playbackFlag;
    private int playMode;
    /**
     * Set by start(), so resume() cannot begin playback before a path was ever played.
     */
    private boolean started;
    private MediaCallback mediaCallback;
    private MediaPlayer.OnErrorListener onErrorListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // A bare container; start() adds the player's TextureView into it.
        container = new FrameLayout(inflater.getContext());
        return container;
    }

    public void setPreviewFlag(boolean previewFlag) {
        this.previewFlag = previewFlag;
    }

    public void setPlaybackFlag(boolean playbackFlag) {
        this.playbackFlag = playbackFlag;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setMediaCallback(MediaCallback callback) {
        this.mediaCallback = callback;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * Starts playing the video path; a second call plays it again from the start.
     */
    public void start() {
        // Only the first start() builds the player; later calls reuse it and just play again.
        if (player == null) {
            YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
            config.mIsTextureView = true;
            player = YYPlayerProtocol.Factory.createYYPlayer(getContext(), null, config);
            player.setOnMessageWrapperListener(this::onPlayerMessage);
            Object view = player.getPlayerView();
            // If start() runs before onCreateView, container is null, so the view is not added and
            // nothing is shown.
            if (view instanceof TextureView && container != null) {
                container.addView((TextureView) view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // playMode 1 passes -1 as the loop count; any other value, such as 0 or 2, passes 1.
        player.setNumberOfLoops(playMode == 1 ? -1 : 1);
        started = true;
        player.playUrl(videoPath);
    }

    private void onPlayerMessage(MsgParamsEventArgs args) {
        if (args == null) {
            return;
        }
        switch (args.type) {
            // The first frame counts as prepared, render start and play start, reported in that
            // order.
            case BasePlayerConstant.MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME:
                if (mediaCallback != null) {
                    mediaCallback.onPrepared();
                    mediaCallback.onRenderStart();
                    mediaCallback.onStartPlay();
                }
                break;
            case BasePlayerConstant.MSG_PLAY_TIME_CHANGED:
                if (mediaCallback != null) {
                    // param1 is passed as the current time and param2 as the duration.
                    mediaCallback.onProgress(args.param1, args.param2);
                }
                break;
            case BasePlayerConstant.MSG_PLAY_END:
            // Natural end and an explicit stop both report onStopPlay.
            case BasePlayerConstant.MSG_PLAY_STOPPED:
                if (mediaCallback != null) {
                    mediaCallback.onStopPlay();
                }
                break;
            case BasePlayerConstant.MSG_PLAY_ERROR:
                if (onErrorListener != null) {
                    // No MediaPlayer instance exists here, so the listener gets null; the player's
                    // error code goes in as the extra.
                    onErrorListener.onError(null, BasePlayerConstant.MSG_PLAY_ERROR, (int) args.param1);
                }
                break;
            default:
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void resume() {
        // Ignored until start() has run once.
        if (player != null && started) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // Stop, then release, then drop the reference, so isPlaying, pause and resume do
            // nothing afterwards.
            player.stopPlay();
            player.releasePlayer();
            player = null;
        }
        super.onDestroy();
    }
}
