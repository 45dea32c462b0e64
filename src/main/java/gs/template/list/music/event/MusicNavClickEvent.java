package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreNavInfo;

/**
 * Posted when a music type of the navigation is tapped; the store screen opens that type's list.
 */
public class MusicNavClickEvent {
    private final MusicStoreNavInfo navInfo;

    public MusicNavClickEvent(MusicStoreNavInfo navInfo) {
        this.navInfo = navInfo;
    }

    public MusicStoreNavInfo getNavInfo() {
        return navInfo;
    }
}
