/*
 * Carries one page of tracks of a music type: the type id, the tracks, whether this is the last
 * page, and the cursor of the next page. The list is stored as passed, not copied.
 */
package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreInfoData;

import java.util.List;

/**
 * A page of tracks of a music type (server JSON: typeId, list, isEnd, nextCursor).
 */
public class MusicStoreInfoResponse {
    private int typeId;
    private List<MusicStoreInfoData> list;
    /**
     * Unlike the other fields, this one is public and writable; the rest are read through getters.
     */
    public boolean isEnd;
    private String nextCursor;

    public MusicStoreInfoResponse(int typeId, List<MusicStoreInfoData> list, boolean isEnd, String nextCursor) {
        this.typeId = typeId;
        this.list = list;
        this.isEnd = isEnd;
        this.nextCursor = nextCursor;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<MusicStoreInfoData> getMusicInfoList() {
        return list;
    }

    public String getNextCursor() {
        return nextCursor;
    }
}
