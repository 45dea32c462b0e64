package gs.template.list.music.event;

/**
 * A page of a music type could not be fetched.
 */
public class MusicStoreInfoErrorEvent {
    private final int typeId;

    public MusicStoreInfoErrorEvent(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }
}
