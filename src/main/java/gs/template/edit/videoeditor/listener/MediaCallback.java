package gs.template.edit.videoeditor.listener;

/**
 * Playback events of an effect preview.
 */
public interface MediaCallback {
    void onPlayStart();

    void onPlayPause();

    void onPlayResume();

    void onPlayStop();

    void onPlayEnd();

    void onProgress(long curTime, long duration);
}
