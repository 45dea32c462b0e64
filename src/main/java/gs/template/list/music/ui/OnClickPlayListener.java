package gs.template.list.music.ui;

import gs.template.list.music.data.IMusicStoreClient;
import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;

@Metadata(
        mv = {1, 1, 15},
        d1 = {"\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J\u0018\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u0007H&\u00a8\u0006\b"},
        d2 = {"Lgs/template/list/music/ui/OnClickPlayListener;", "", "onTogglePlay", "", "musicId", "", "oldPlayState", "Lgs/template/list/music/data/IMusicStoreClient$PlayState;", "template_list_release"}
)
public interface OnClickPlayListener {
    void onTogglePlay(long musicId, @NotNull IMusicStoreClient.PlayState oldPlayState);
}
