package gs.template.router;

import kotlin.Metadata;

@Metadata(
        mv = {1, 1, 15},
        d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0010\u000b\n\u0000\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006"},
        d2 = {"Lgs/template/router/IMainFragment;", "", "onBackPressed", "", "validBackPressed", "", "router_release"}
)
public interface IMainFragment {
    void onBackPressed();

    boolean validBackPressed();
}
