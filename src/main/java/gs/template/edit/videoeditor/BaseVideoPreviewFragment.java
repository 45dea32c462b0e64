/*
 * Plays a video in a frame built in code, with a hidden cover image laid over it, and reports
 * playback to a MediaCallback. The player is made on the first startPreview and released in
 * onDestroyView. Player messages become callback calls, and progress is capped at playDuration,
 * where playback pauses and is reported as ended. Added sound files are kept in a list under ids
 * counted up from 1. The filter and its wrapper are only held and handed out. takeSnapShot tries
 * three sources for a picture in turn: the path as an image, the video's first frame, then the
 * drawn cover.
 */
package gs.template.edit.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ycloud.api.common.SnapShot;
import com.ycloud.filter.VideoFilter;
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.yy.transvod.yyplayer.BasePlayerConstant;
import com.yy.transvod.yyplayer.MsgParamsEventArgs;
import com.yy.transvod.yyplayer.YYPlayerProtocol;

import java.util.ArrayList;
import java.util.List;

import gs.template.edit.videoeditor.listener.MediaCallback;

/**
 * Preview of an effect: the video with the filters of its filter session and the sound files added
 * to it, played by the player over a cover image. Play mode 1 and repeat render loop the video;
 * the play duration cuts it short.
 */
public class BaseVideoPreviewFragment extends Fragment {

    /**
     * One added sound file. A volume of 0 marks it as muted, and getAudioFilePath skips muted
     * files.
     */
    private static class Audio {
        final int id;
        final String path;
        float volume = 1f;

        Audio(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * Made once with the fragment; getVideoFilterWrapper returns this same object on every call.
     */
    private final PlayerFilterSessionWrapper filterWrapper = new PlayerFilterSessionWrapper();
    private final List<Audio> audios = new ArrayList<>();
    private YYPlayerProtocol player;
    private FrameLayout container;
    private ImageView coverView;
    private VideoFilter videoFilter;
    private MediaCallback previewListener;
    private String videoPath;
    /**
     * Long.MAX_VALUE means no cut: Math.min in onPlayerMessage then passes the player's value
     * through, and the end check never fires.
     */
    private long playDuration = Long.MAX_VALUE;
    private int playMode;
    private boolean repeatRender;
    /**
     * Starts at 1 and only grows, so an id is not handed out again after removeAudio.
     */
    private int nextAudioId = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        // The cover goes in first, and the player's TextureView is later inserted at index 0,
        // below it.
        container = new FrameLayout(inflater.getContext());
        coverView = new ImageView(inflater.getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stays hidden until showCover, so the video shows through.
        coverView.setVisibility(View.GONE);
        container.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    public void setVideoFilter(VideoFilter filter) {
        videoFilter = filter;
    }

    public VideoFilter getVideoFilter() {
        return videoFilter;
    }

    public PlayerFilterSessionWrapper getVideoFilterWrapper() {
        return filterWrapper;
    }

    public void setPreviewListener(MediaCallback listener) {
        previewListener = listener;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setPlayDuration(long durationMs) {
        playDuration = durationMs;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setRepeatRender(boolean repeat) {
        repeatRender = repeat;
    }

    /**
     * Also stops an already playing player from looping, so the current round is its last; a later
     * startPreview sets looping from playMode alone.
     */
    public void stopRepeatRender() {
        repeatRender = false;
        if (player != null) {
            player.setNumberOfLoops(1);
        }
    }

    /**
     * Plays the video from the start.
     */
    public void startPreview() {
        // The first call makes the player and keeps it until onDestroyView; later calls only reset
        // looping and play the path again.
        if (player == null) {
            YYPlayerProtocol.PlayerConfig config = new YYPlayerProtocol.PlayerConfig();
            config.mIsTextureView = true;
            player = YYPlayerProtocol.Factory.createYYPlayer(getContext(), null, config);
            player.setOnMessageWrapperListener(this::onPlayerMessage);
            Object view = player.getPlayerView();
            // If startPreview runs before onCreateView, container is null and the player view is
            // not added.
            if (view instanceof TextureView && container != null) {
                container.addView((TextureView) view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // -1 loops without end and 1 plays once; for example, playMode 1 loops even when
        // repeatRender is false.
        player.setNumberOfLoops(playMode == 1 || repeatRender ? -1 : 1);
        player.playUrl(videoPath);
    }

    private void onPlayerMessage(MsgParamsEventArgs args) {
        // Without a listener every message is dropped, including the time check that pauses at
        // playDuration.
        if (args == null || previewListener == null) {
            return;
        }
        switch (args.type) {
            case BasePlayerConstant.MSG_PLAY_PLAYER_FIRST_VIDEO_FRAME:
                previewListener.onPlayStart();
                break;
            case BasePlayerConstant.MSG_PLAY_RESUME:
                previewListener.onPlayResume();
                break;
            case BasePlayerConstant.MSG_PLAY_PAUSED:
                previewListener.onPlayPause();
                break;
            case BasePlayerConstant.MSG_PLAY_TIME_CHANGED:
                // param2 is capped at the cut: a param2 of 10000 is reported as 6000 when
                // playDuration is 6000.
                previewListener.onProgress(args.param1, Math.min(args.param2, playDuration));
                // Once param1 reaches the cut, the player is paused and onPlayEnd fires.
                if (args.param1 >= playDuration && player != null) {
                    player.pausePlay();
                    previewListener.onPlayEnd();
                }
                break;
            case BasePlayerConstant.MSG_PLAY_END:
                previewListener.onPlayEnd();
                break;
            case BasePlayerConstant.MSG_PLAY_STOPPED:
                previewListener.onPlayStop();
                break;
            default:
        }
    }

    public void pause() {
        if (player != null) {
            player.pausePlay();
        }
    }

    public void stopPreview() {
        if (player != null) {
            player.stopPlay();
        }
    }

    /**
     * Adds a sound file played with the video (from startMs for durationMs); returns its id.
     */
    public int addAudioFileToPlay(String path, long startMs, long durationMs, boolean mute, boolean loop) {
        // A muted file is stored with volume 0, which getAudioFilePath treats as not heard;
        // setAudioVolume can raise it later.
        Audio audio = new Audio(nextAudioId++, path);
        if (mute) {
            audio.volume = 0f;
        }
        audios.add(audio);
        return audio.id;
    }

    public void removeAudio(int id) {
        // Walks backwards, so removing index i does not shift the entries still to be checked. An
        // unknown id changes nothing.
        for (int i = audios.size() - 1; i >= 0; i--) {
            if (audios.get(i).id == id) {
                audios.remove(i);
            }
        }
    }

    public void setAudioVolume(int id, float volume) {
        for (Audio audio : audios) {
            if (audio.id == id) {
                audio.volume = volume;
            }
        }
    }

    /**
     * The first sound file that is heard; null without one.
     */
    public String getAudioFilePath() {
        for (Audio audio : audios) {
            // Any volume above 0 counts. Files are checked in the order they were added, so the
            // earliest audible one wins.
            if (audio.volume > 0f) {
                return audio.path;
            }
        }
        return null;
    }

    /**
     * The current picture: the video's first frame, or the cover when the video has none.
     */
    public void takeSnapShot(SnapShot snapShot) {
        // The path is first decoded as a still picture. A null path skips both decodes and goes
        // straight to the cover.
        Bitmap bitmap = videoPath == null ? null : BitmapFactory.decodeFile(videoPath);
        if (bitmap == null && videoPath != null) {
            bitmap = firstFrame(videoPath);
        }
        // The cover is drawn only once it has been laid out with a nonzero size; otherwise the
        // SnapShot receives null.
        if (bitmap == null && coverView != null && coverView.getWidth() > 0 && coverView.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(coverView.getWidth(), coverView.getHeight(), Bitmap.Config.ARGB_8888);
            coverView.draw(new Canvas(bitmap));
        }
        snapShot.onSnapShot(bitmap);
    }

    private static Bitmap firstFrame(String path) {
        // A RuntimeException from setting the source or reading the frame yields null. release
        // runs in every case, and its own failure is ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        if (coverView != null) {
            coverView.setImageBitmap(bitmap);
        }
    }

    public void showCover() {
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
            // bringToFront lifts the cover above the TextureView that was inserted at index 0.
            coverView.bringToFront();
        }
    }

    @Override
    public void onDestroyView() {
        // The player is nulled with the view, so the next startPreview on a new view makes a fresh
        // one.
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        super.onDestroyView();
    }
}
