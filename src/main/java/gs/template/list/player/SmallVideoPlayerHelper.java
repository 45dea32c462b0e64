package gs.template.list.player;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.yy.transvod.api.VodPlayer;
import com.yy.transvod.yyplayer.BasePlayerConstant;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.OnMessageListenerWrapper;
import com.yy.transvod.yyplayer.UrlOption;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import gs.template.util.share.VideoBasicInfoDto;

/**
 * The small (card) player of the template lists: one VodPlayer on a TextureView, looping the
 * video it is given, with the player's messages passed to a {@link PlayerEventListener}:
 * preparing -> onBufferStart + onMediaInfo (loading), first frame -> onProgressChanged (first frame
 * shown) + onPlayStart, time -> onPlayTimeUpdated, end of the last loop -> onPlayComplete,
 * error -> onError, size -> onVideoSizeChanged; stop/pause/resume -> onPlayStop/onPlayPause/onPlayResume.
 * Videos the {@link SmallVideoPrepareManager} preloaded play from its cache.
 */
public class SmallVideoPlayerHelper {

    /** Holds the player protocol, so callers can set display modes on it. */
    public static class ProtocolHolder {
        private final YYPlayerProtocol protocol;

        ProtocolHolder(YYPlayerProtocol protocol) {
            this.protocol = protocol;
        }

        public YYPlayerProtocol getProtocol() {
            return protocol;
        }
    }

    private Context context;
    private PlayerEventListener listener;
    private VodPlayer player;
    private ProtocolHolder protocolHolder;
    private VideoBasicInfoDto current;
    private boolean playing;
    private boolean paused;

    private final OnMessageListenerWrapper messageListener = new OnMessageListenerWrapper() {
        @Override
        public void handleMsg(MsgParamsEventArgs msg) {
            PlayerEventListener l = listener;
            if (l == null || msg == null) {
                return;
            }
            switch (msg.type) {
                case BasePlayerConstant.MSG_PLAY_PREPARING:
                    l.onBufferStart();
                    l.onMediaInfo(current == null ? 0 : current.resid, msg.param3 == null ? "" : msg.param3);
                    break;
                case BasePlayerConstant.MSG_PLAY_VIDEO_SIZE:
                    l.onVideoSizeChanged((int) msg.param1, (int) msg.param2, 0);
                    break;
                case BasePlayerConstant.MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME:
                    if (paused && player != null) {
                        player.pausePlay();
                    }
                    playing = !paused;
                    l.onVideoInfoUpdated(current);
                    l.onProgressChanged(0, player == null ? 0 : player.getLength());
                    l.onPlayStart();
                    break;
                case BasePlayerConstant.MSG_PLAY_TIME_CHANGED:
                    l.onPlayTimeUpdated(msg.param1, msg.param2, msg.param2);
                    break;
                case BasePlayerConstant.MSG_PLAY_END:
                    playing = false;
                    l.onPlayComplete();
                    break;
                case BasePlayerConstant.MSG_PLAY_ERROR:
                    playing = false;
                    l.onError((int) msg.param1);
                    break;
                default:
                    break;
            }
        }
    };

    public void initPlayer(Context context, PlayerEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Makes the player and its view (once). */
    public void prepare() {
        if (player != null || context == null) {
            return;
        }
        YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
        config.mIsTextureView = true;
        config.mCacheDir = SmallVideoPrepareManager.getCacheDir(context).getAbsolutePath();
        player = new VodPlayer(context, new Bundle(), config);
        player.setOnMessageWrapperListener(messageListener);
        player.setNumberOfLoops(-1);
        protocolHolder = new ProtocolHolder(player);
    }

    /**
     * Plays the dto's resUrl (a local path or an http URL; a preloaded URL plays from the cache).
     * option: where to start (may be null); extras: unused player options (may be null).
     */
    public void play(VideoBasicInfoDto dto, UrlOption option, Bundle extras) {
        if (dto == null || dto.resUrl == null || dto.resUrl.isEmpty()) {
            return;
        }
        prepare();
        if (player == null) {
            return;
        }
        current = dto;
        paused = false;
        playing = false;
        if (option != null) {
            player.playUrl(dto.resUrl, option);
        } else {
            player.playUrl(dto.resUrl);
        }
    }

    public void stop() {
        boolean wasActive = playing || paused || current != null;
        playing = false;
        paused = false;
        if (player != null) {
            player.stopPlay();
        }
        current = null;
        if (wasActive && listener != null) {
            listener.onPlayStop();
        }
    }

    public void pause() {
        if (player == null || current == null) {
            return;
        }
        paused = true;
        if (playing) {
            playing = false;
            player.pausePlay();
            if (listener != null) {
                listener.onPlayPause();
            }
        }
    }

    public void resume() {
        if (player == null || current == null || !paused) {
            return;
        }
        paused = false;
        player.play();
        playing = player.isPlaying();
        if (listener != null) {
            listener.onPlayResume();
        }
    }

    public boolean isPlaying() {
        return playing && player != null && player.isPlaying();
    }

    public ProtocolHolder getProtocolHolder() {
        return protocolHolder;
    }

    /** The player's view (a TextureView), or null before {@link #prepare()}. */
    public View getTextureView() {
        return player == null ? null : (View) player.getPlayerView();
    }

    public VideoBasicInfoDto getCurrent() {
        return current;
    }

    public void release() {
        if (player != null) {
            player.releasePlayer();
        }
        player = null;
        protocolHolder = null;
        listener = null;
        current = null;
        playing = false;
    }
}
