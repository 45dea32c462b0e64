/*
 * Gives true only for a live activity, one neither finishing nor destroyed; a fragment must also
 * be added and have a live activity.
 */
package gs.template.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Whether an activity or fragment can still show things.
 */
public class LifeCycleHelper {

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValidActivity(Fragment fragment) {
        return fragment != null && fragment.isAdded() && isValidActivity(fragment.getActivity());
    }
}
