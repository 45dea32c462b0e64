package gs.video.proxy.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.MustBeDocumented;
import kotlin.Metadata;

@Retention(RetentionPolicy.SOURCE)
@MustBeDocumented
@Metadata(mv = {1, 1, 15}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\u0002\b\u0002\b\u0087\u0002\u0018\0 \u00022\u00020\u0001:\u0001\u0002B\0\u00a8\u0006\u0003", d2 = {"Lgs/video/proxy/data/SubStyle;",
        "", "Companion", "billing-proxy_release"})
public @interface SubStyle {
    Companion defaultStyle = Companion.instance;
    @Metadata(mv = {1, 1, 15},
            d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0006\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\b\u001a\u00020\u00042\u0006\u0010\t\u001a\u00020\u0004R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\n",
            d2 = {"Lgs/video/proxy/data/SubStyle$Companion;",
                    "", "()V", "SUB_STYLE_FOUR", "", "SUB_STYLE_ONE", "SUB_STYLE_THREE", "SUB_STYLE_TWO", "toSubStyle",
                    "ordinal", "billing-proxy_release"})
    public final static class Companion {
        final static Companion instance = new Companion();

        private Companion() {
        }
    }
}
