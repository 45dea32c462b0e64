/*
 * Pairs a track id with its new play state. Both fields are final and set once in the constructor,
 * and the getters return them as given. A null playState is not rejected.
 */
package gs.template.list.music.event;

import gs.template.list.music.data.IMusicStoreClient;

/**
 * The play state of a track changed (musicId 0 = every playing track).
 */
public class MusicPlayStateEvent {
    private final long musicId;
    private final IMusicStoreClient.PlayState playState;

    public MusicPlayStateEvent(long musicId, IMusicStoreClient.PlayState playState) {
        this.musicId = musicId;
        this.playState = playState;
    }

    public long getMusicId() {
        return musicId;
    }

    public IMusicStoreClient.PlayState getPlayState() {
        return playState;
    }
}
