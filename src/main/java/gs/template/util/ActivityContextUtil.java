package gs.template.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

/**
 * Finds the activity behind a context (a view's context may wrap it).
 */
public class ActivityContextUtil {

    public static Activity getActivityFromContext(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static FragmentActivity getFragmentActivityFromContext(Context context) {
        Activity activity = getActivityFromContext(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
}
