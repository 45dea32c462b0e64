package gs.template.list.music.event;

/**
 * Posted by the store core's player: state 1 = the streamed track is prepared and plays, 2 = still preparing.
 */
public class MusicPrepareEvent {
    public int state;

    public MusicPrepareEvent(int state) {
        this.state = state;
    }
}
