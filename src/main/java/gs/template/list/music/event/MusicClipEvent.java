package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreInfoData;

/**
 * Posted by a music list when the user wants to trim a downloaded track; source tells which list (statistics).
 */
public class MusicClipEvent {
    private final MusicStoreInfoData music;
    private String source;

    public MusicClipEvent(MusicStoreInfoData music) {
        this.music = music;
    }

    public MusicClipEvent withSource(String source) {
        this.source = source;
        return this;
    }

    public MusicStoreInfoData getMusic() {
        return music;
    }

    public String getSource() {
        return source;
    }
}
