package gs.template.list.music.event;

import gs.template.list.music.repo.MusicStoreNavInfo;

import java.util.List;

/**
 * The store's music types (server JSON: list [id, name]).
 */
public class MusicStoreNavResponse {
    private final List<MusicStoreNavInfo> navInfoList;

    public MusicStoreNavResponse(List<MusicStoreNavInfo> navInfoList) {
        this.navInfoList = navInfoList;
    }

    public List<MusicStoreNavInfo> getNavInfoList() {
        return navInfoList;
    }
}
