/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ycloud.api.media.MediaInfo;
import com.ycloud.api.media.MediaProbe;
import com.yy.transvod.yyplayer.BasePlayerConstant;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.OnMessageListenerWrapper;
import com.yy.transvod.yyplayer.OnPlayerStatisticsListener;
import com.yy.transvod.yyplayer.UrlOption;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The player. It plays a local file (path or file:// URL) or an http(s) URL, which it first
 * fetches into its cache folder (a file already there, named <hex url hash>_<last path segment>, is
 * played without fetching): it reads the length with MediaProbe (an image or a file of
 * unknown length plays for 0 ms), then reports, on the main thread, MSG_PLAY_PREPARING,
 * MSG_PLAY_VIDEO_SIZE, MSG_PLAY_TOTAL_TIME and MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME (prepared),
 * MSG_PLAY_TIME_CHANGED every 200 ms (param1 position, param2 length, ms),
 * MSG_PLAY_PLAYER_END_ONE_LOOP at the end of each loop and MSG_PLAY_END after the last one
 * (setNumberOfLoops: a negative count loops for ever, 0 or 1 plays once). A source that cannot be
 * read gives MSG_PLAY_ERROR. The clock is the main looper.
 */
public class VodPlayer implements YYPlayerProtocol {

    private static final long TICK_MS = 200;
    private static int nextUid = 1;

    private final Context context;
    private final PlayerConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int uid;
    private OnMessageListenerWrapper messageListener;
    private OnPlayerStatisticsListener statisticsListener;
    private Object playerView;
    private String playingUrl;
    private MediaInfo mediaInfo;
    private long lengthMs;
    private long positionMs;
    private int loops = 1;
    private int loopsDone;
    private int volume = 100;
    private int cacheMs;
    private int displayMode;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private int playToken;

    /**
     * Playback in this stub is only this clock on the main looper: positionMs moves ahead by
     * TICK_MS on each run, and no video or sound is decoded or shown. The transvod player, by
     * contrast, decodes the stream and draws frames into its view. So setVolume, setDisplayMode
     * and the rotate, orientation and full-view setters change nothing that can be seen or heard.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            positionMs = Math.min(lengthMs, positionMs + TICK_MS);
            send(BasePlayerConstant.MSG_PLAY_TIME_CHANGED, positionMs, lengthMs, null);
            if (positionMs >= lengthMs) {
                endLoop();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public VodPlayer(Context context, Bundle bundle) {
        this(context, bundle, new PlayerConfig());
    }

    public VodPlayer(Context context, Bundle bundle, PlayerConfig config) {
        this.context = context;
        this.config = config == null ? new PlayerConfig() : config;
        synchronized (VodPlayer.class) {
            uid = nextUid++;
        }
    }

    @Override
    public void setOnMessageWrapperListener(OnMessageListenerWrapper listener) {
        messageListener = listener;
    }

    @Override
    public void setOnPlayerStatisticsListener(OnPlayerStatisticsListener listener) {
        statisticsListener = listener;
    }

    @Override
    public IVideoRender getVideoRender() {
        return this::getPlayerView;
    }

    @Override
    public Object getPlayerView() {
        if (playerView == null && context != null) {
            playerView = config.mIsTextureView ? new TextureView(context) : new SurfaceView(context);
        }
        return playerView;
    }

    @Override
    public void playUrl(String vid, UrlOption option) {
        playUrl(vid);
        if (option != null) {
            positionMs = option.startMs;
        }
    }

    @Override
    public void playUrl(final String url) {
        stopPlay();
        playingUrl = url;
        prepared = false;
        positionMs = 0;
        loopsDone = 0;
        final int token = ++playToken;
        send(BasePlayerConstant.MSG_PLAY_PREPARING, 0, 0, url);
        new Thread(() -> {
            final String path = localPath(url);
            final MediaInfo info = path == null ? null : MediaProbe.getMediaInfo(path, false);
            handler.post(() -> {
                if (released || token != playToken) {
                    return;
                }
                if (path == null) {
                    send(BasePlayerConstant.MSG_PLAY_ERROR, -1, 0, url);
                    return;
                }
                onPrepared(info);
            });
        }, "VodPlayer-prepare").start();
    }

    private void onPrepared(MediaInfo info) {
        mediaInfo = info;
        lengthMs = info == null ? 0 : (long) (info.duration * 1000);
        prepared = true;
        playing = true;
        if (info != null) {
            send(BasePlayerConstant.MSG_PLAY_VIDEO_SIZE, info.width, info.height, null);
        }
        send(BasePlayerConstant.MSG_PLAY_TOTAL_TIME, lengthMs, 0, null);
        send(BasePlayerConstant.MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME, 0, 0, null);
        send(BasePlayerConstant.MSG_PLAYING, 0, 0, null);
        if (statisticsListener != null) {
            VodMonitorMetric metric = new VodMonitorMetric();
            metric.url = playingUrl;
            metric.lengthMs = lengthMs;
            statisticsListener.handleEagleEyesMetrics(metric);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void endLoop() {
        loopsDone++;
        send(BasePlayerConstant.MSG_PLAY_PLAYER_END_ONE_LOOP, loopsDone, 0, null);
        if (loops < 0 || loopsDone < loops) {
            positionMs = 0;
            handler.postDelayed(tick, TICK_MS);
        } else {
            playing = false;
            send(BasePlayerConstant.MSG_PLAY_END, 0, 0, null);
        }
    }

    /**
     * A readable local file for the source, fetching http(s) URLs into the cache folder; null
     * when there is none.
     */
    private String localPath(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = scheme == null ? url : uri.getPath();
            return path != null && new File(path).isFile() ? path : null;
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return null;
        }
        File dir = config.mCacheDir != null && !config.mCacheDir.isEmpty() ? new File(config.mCacheDir)
                : new File(context.getCacheDir(), "vodplayer");
        dir.mkdirs();
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + uri.getLastPathSegment());
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath(); // fetched before (or preloaded into this folder)
        }
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(int type, long param1, long param2, String param3) {
        OnMessageListenerWrapper listener = messageListener;
        if (listener == null || released) {
            return;
        }
        MsgParamsEventArgs args = new MsgParamsEventArgs();
        args.type = type;
        args.param1 = param1;
        args.param2 = param2;
        args.param3 = param3;
        listener.handleMsg(args);
    }

    @Override
    public void play() {
        if (prepared && !playing && !released) {
            playing = true;
            if (positionMs >= lengthMs) {
                positionMs = 0;
            }
            send(BasePlayerConstant.MSG_PLAY_RESUME, positionMs, lengthMs, null);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void pausePlay() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            send(BasePlayerConstant.MSG_PLAY_PAUSED, positionMs, lengthMs, null);
        }
    }

    @Override
    public void stopPlay() {
        boolean wasActive = prepared || playing;
        playing = false;
        prepared = false;
        playToken++;
        handler.removeCallbacks(tick);
        if (wasActive) {
            send(BasePlayerConstant.MSG_PLAY_STOPPED, positionMs, lengthMs, null);
        }
    }

    @Override
    public void setRotateMode(int mode) {
    }

    @Override
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    @Override
    public void setOrientateMode(int mode) {
    }

    @Override
    public void setFullViewMode(boolean mode) {
    }

    @Override
    public void setFullViewMode(boolean mode, boolean isOnlyShowVideo) {
    }

    @Override
    public void setFullViewMode(boolean mode, boolean isOnlyShowVideo, boolean isPortraitFullScreen) {
    }

    @Override
    public String getPlayingUrl() {
        return playingUrl;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void setCacheTime(int cacheMs) {
        this.cacheMs = cacheMs;
    }

    @Override
    public void clearRender() {
    }

    @Override
    public void releasePlayer() {
        stopPlay();
        released = true;
        handler.removeCallbacksAndMessages(null);
        messageListener = null;
        statisticsListener = null;
    }

    @Override
    public long getTime() {
        return positionMs;
    }

    @Override
    public void seekToTime(long timeMs) {
        positionMs = Math.max(0, Math.min(timeMs, lengthMs));
        send(BasePlayerConstant.MSG_PLAY_BUFFERING, positionMs, lengthMs, null);
    }

    @Override
    public long getLength() {
        return lengthMs;
    }

    @Override
    public String getMeta(int key) {
        if (mediaInfo == null) {
            return null;
        }
        switch (key) {
            case 0:
                return String.valueOf(mediaInfo.width);
            case 1:
                return String.valueOf(mediaInfo.height);
            default:
                return String.valueOf(lengthMs);
        }
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void setNumberOfLoops(int times) {
        loops = times;
    }

    @Override
    public void setClearColor(float red, float green, float blue, float alpha) {
    }

    @Override
    public int getPlayerUID() {
        return uid;
    }

    @Override
    public boolean initPlayerLog(String logFolderPath, String logName) {
        return logFolderPath != null && (new File(logFolderPath).isDirectory() || new File(logFolderPath).mkdirs());
    }
}
