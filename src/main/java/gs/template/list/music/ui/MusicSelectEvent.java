package gs.template.list.music.ui;

import gs.template.list.music.repo.MusicStoreInfoData;
import tv.athena.core.sly.MessageMarker;

/**
 * This holds the caller's object reference, so later changes to the track are visible to
 * receivers.
 */
public class MusicSelectEvent implements MessageMarker{

    public MusicStoreInfoData musicInfo;

    public MusicSelectEvent(MusicStoreInfoData musicInfo) {
        this.musicInfo = musicInfo;
    }
}
