/*
 * Holds the route path strings and the extra-key names shared across modules. Every path has the
 * shape /group/name, and each key is the plain string used to store a value in a bundle.
 */
package gs.template.router;

import android.support.annotation.Keep;

@Keep
public class ARouterKeys {

    @Keep
    public interface PagePath {
        /**
         * Interface fields are implicitly public static final compile-time constants, so callers
         * inline them and must be recompiled when a value changes.
         */
        String MainActivity = "/main/mainActivity";
        String WebviewPath = "/web/interweb";
        String ExWebviewPath = "/web/exweb";
        String MaterialEditPath = "/templatelist/domake";
        String SettingPath = "/app/settingpath";
        String SharePath = "/share/sharepath";
        String ThemeTemplate = "/themetemplate/template";
        String MaterialListPath = "/app/clist";
        String MaterialTab = "/templatelist/tab";
        String Subscription = "/billing/subcription";
        String SubscriotionGuide = "/billing/subcriptionGuide";
        String PuzzlePreviewActivity = "/puzzle/puzzlePreviewActivity";
    }

    @Keep
    public interface Keys {
        String STRING_URL = "url";
        String STRING_VIDEOURL = "videourl";
        String STRING_TITLE = "title";
        String STRING_BID = "bid";
        String STRING_TAB_TYPE = "tabtype";
        String INT_FROM = "from";
        String STRING_TIPS = "tips";
        String INT_POSITION = "position";
        String LONG_PUSHID = "pushId";
        String PARCELABLE_EXTEND = "parcelableExtend";
        String STRING_BIID = "bi_id";
        String STRING_TYPE = "type";
    }

}
