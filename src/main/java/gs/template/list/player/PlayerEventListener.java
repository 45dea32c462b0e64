/*
 * Callback contract for player events: start, pause, resume, stop and completion, buffering,
 * progress and play-time ticks, media and video info, tip messages, errors and video size changes,
 * each delivered through its own method.
 */
package gs.template.list.player;

import android.support.annotation.Nullable;

import gs.template.util.share.VideoBasicInfoDto;

public interface PlayerEventListener {

    void onPlayStart();

    void onPlayPause();

    void onPlayResume();

    void onMediaInfo(long resId, String mediaInfoStr);

    void onPlayStop();

    void onPlayComplete();

    void onBufferStart();

    void onVideoInfoUpdated(@Nullable VideoBasicInfoDto videoDto);

    void onTipMessage(String tipMessage);

    void onProgressChanged(long mPosition, long mDuration);

    void onPlayTimeUpdated(long playTime, long timesec, long playDuration);

    void onError(int errorCode);

    void onVideoSizeChanged(int width, int height, int mVideoRotation);
}
