/*
 * A SlyMessage that carries one music entry, set through the constructor and exposed as a public
 * field.
 */
package gs.template.list.music.ui;

import gs.template.list.music.repo.MusicStoreInfoData;
import tv.athena.core.sly.SlyMessage;

public class MusicSelectEvent implements SlyMessage{

    public MusicStoreInfoData musicInfo;

    public MusicSelectEvent(MusicStoreInfoData musicInfo) {
        this.musicInfo = musicInfo;
    }
}
