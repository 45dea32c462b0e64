package gs.template.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import tv.athena.core.axis.Axis;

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

    /**
     * Whether the activity of that local class name is the app's top activity (the last one
     * opened and not yet destroyed). Without the lifecycle list, the given activity counts as top
     * while it is not finishing.
     */
    public static boolean isTopActivity(String localClassName, Activity activity) {
        IActivityLifecycleService service = Axis.Companion.getService(IActivityLifecycleService.class);
        List<Activity> activities = service == null ? null : service.getActivities();
        if (activities == null || activities.isEmpty()) {
            return activity != null && !activity.isFinishing() && activity.getLocalClassName().equals(localClassName);
        }
        return activities.get(activities.size() - 1).getLocalClassName().equals(localClassName);
    }

    public static FragmentActivity getFragmentActivityFromContext(Context context) {
        Activity activity = getActivityFromContext(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
}
