package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreInfoData;

/**
 * Posted by the store core while a track downloads: the track with its state (DOWNLOADING with musicProgress 0..100,
 * FINISH with musicPath, or ERROR).
 */
public class DownloadStateEvent {
    private final MusicStoreInfoData music;

    public DownloadStateEvent(MusicStoreInfoData music) {
        this.music = music;
    }

    public MusicStoreInfoData getMusic() {
        return music;
    }
}
