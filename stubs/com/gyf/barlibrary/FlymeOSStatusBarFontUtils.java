/*
 * Replacement for ImmersionBar's Flyme status-bar font helper (com.gyf.barlibrary; the library is
 * not served): switches the status bar icons to dark or light with the platform's light-status-bar
 * flag (Android 6+).
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class FlymeOSStatusBarFontUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
