package gs.template.list.music.data;

/**
 * A page of tracks of one music type as the server sends it; only its track type is used (SearchMusic).
 */
public class MusicTypeListDataResult {

    /**
     * One track of a result list.
     */
    public static class MusicInfoView {
    }
}
