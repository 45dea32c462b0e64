package gs.template.list.music.repo;

import java.util.List;

/**
 * The music server's answer envelope: code (0 = success), message and data, and the data of its answers.
 */
public class MusicResult<T> {
    public int code;
    public String message;
    public T data;

    /**
     * The store's music types.
     */
    public static class NavList {
        public List<MusicStoreNavInfo> list;
    }

    /**
     * A page of tracks of one music type.
     */
    public static class MusicListPage {
        public int typeId;
        public List<MusicStoreInfoData> list;
        public boolean isEnd;
        public String nextCursor;
    }

    /**
     * The answer to a collect (action 1) or uncollect (action 0).
     */
    public static class CollectResult {
        public int action;
        public long musicId;
    }

    /**
     * A page of the user's favourites.
     */
    public static class FavoritePage {
        public List<MusicStoreInfoData> musicList;
        public boolean isEnd;
        public String nextCursor;
        public List<MusicStoreInfoData> musicInfoViews;
    }
}
