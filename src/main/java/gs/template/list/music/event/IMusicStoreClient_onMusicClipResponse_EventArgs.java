package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreInfoData;

/**
 * The store core's answer to a MusicClipEvent: the track (downloaded, beat config asked for) is ready to be clipped;
 * the screen that hosts the store shows the clip dialog.
 */
public class IMusicStoreClient_onMusicClipResponse_EventArgs {
    private final MusicStoreInfoData musicInfo;

    public IMusicStoreClient_onMusicClipResponse_EventArgs(MusicStoreInfoData musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicStoreInfoData getMusicInfo() {
        return musicInfo;
    }
}
