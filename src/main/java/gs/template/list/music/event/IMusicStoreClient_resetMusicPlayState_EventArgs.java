package gs.template.list.music.event;

import gs.template.list.music.data.IMusicStoreClient;

/**
 * Posted by the store core when playback ends: the track (0 = every track) goes back to playState.
 */
public class IMusicStoreClient_resetMusicPlayState_EventArgs {
    private final long musicId;
    private final IMusicStoreClient.PlayState playState;

    public IMusicStoreClient_resetMusicPlayState_EventArgs(long musicId, IMusicStoreClient.PlayState playState) {
        this.musicId = musicId;
        this.playState = playState;
    }

    public long getMusicId() {
        return musicId;
    }

    public IMusicStoreClient.PlayState playState() {
        return playState;
    }
}
