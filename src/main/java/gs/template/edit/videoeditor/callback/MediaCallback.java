package gs.template.edit.videoeditor.callback;

/**
 * Playback events of a preview player.
 */
public interface MediaCallback {
    void onStartPlay();

    void onStopPlay();

    void onProgress(long curTime, long duration);

    void onPrepared();

    void faceMeshAvatarLoaded();

    void onRenderStart();
}
