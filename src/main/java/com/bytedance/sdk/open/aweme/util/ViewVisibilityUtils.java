/*
 * Changes a view's visibility only when the view exists, the value differs from the current one
 * and it is VISIBLE, GONE or INVISIBLE; any other integer is silently ignored.
 */
package com.bytedance.sdk.open.aweme.util;

import android.view.View;

public class ViewVisibilityUtils {

    public static void setVisibilitySafely(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }

        if (!isVisibilityAllowed(visibility)) {
            return;
        }

        view.setVisibility(visibility);
    }

    private static boolean isVisibilityAllowed(int visibility) {
        return visibility == View.VISIBLE ||
                visibility == View.GONE ||
                visibility == View.INVISIBLE;
    }
}
