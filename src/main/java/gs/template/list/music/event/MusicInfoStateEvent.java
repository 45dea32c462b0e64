package gs.template.list.music.event;

/**
 * Posted when the play state of the lists changed: refresh = every track goes back to NORMAL; otherwise the lists
 * take the states the store core keeps.
 */
public class MusicInfoStateEvent {
    private final boolean refresh;

    public MusicInfoStateEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
