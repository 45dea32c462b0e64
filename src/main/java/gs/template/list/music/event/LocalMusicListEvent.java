package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreInfoData;

import java.util.List;

/**
 * Posted by the store core when a scan of the device's songs has finished: the songs found.
 */
public class LocalMusicListEvent {
    private final List<MusicStoreInfoData> musicList;

    public LocalMusicListEvent(List<MusicStoreInfoData> musicList) {
        this.musicList = musicList;
    }

    public List<MusicStoreInfoData> getMusicList() {
        return musicList;
    }
}
