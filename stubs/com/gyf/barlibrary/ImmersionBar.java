/*
 * Small replacement for ImmersionBar (com.gyf.barlibrary.ImmersionBar; the library is not served):
 * collects the status/navigation bar settings the app asks for and applies them to the activity's
 * window in init(). Only the members the app calls.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Collects chained bar settings and writes them to the activity window only when init() runs; each
 * with() starts from defaults.
 */
public class ImmersionBar {

    private Activity activity;
    private boolean transparentStatus;
    private boolean transparentNavigation;
    private BarHide barHide;
    private Boolean fitsSystemWindows;
    private boolean darkFont;
    private Integer statusBarColor;
    private Integer flymeFontColor;
    private boolean navigationBarWithKitkat = true;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar transparentStatusBar() {
        transparentStatus = true;
        return this;
    }

    public ImmersionBar transparentBar() {
        transparentStatus = true;
        transparentNavigation = true;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    /**
     * Colour of the status bar text on Flyme; elsewhere the dark-font setting decides.
     */
    public ImmersionBar flymeOSStatusBarFontColor(@ColorRes int colorRes) {
        flymeFontColor = colorRes;
        return this;
    }

    public ImmersionBar statusBarColor(@ColorRes int colorRes) {
        statusBarColor = colorRes;
        transparentStatus = false;
        return this;
    }

    /**
     * Whether the navigation bar is tinted too on Android 4.4 (which has no bar colours).
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        navigationBarWithKitkat = enable;
        return this;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (transparentStatus) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (statusBarColor != null) {
                window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
            }
            if (transparentNavigation) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        } else if (transparentStatus) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (transparentNavigation && navigationBarWithKitkat) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        if (barHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The flymeFontColor resource is never read; setting it only adds the dark-icon flag, as
        // darkFont does, whereas ImmersionBar uses that colour for Flyme's status bar text.
        if ((darkFont || flymeFontColor != null) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (fitsSystemWindows != null) {
            ViewGroup content = window.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
            }
        }
    }

    public void destroy() {
        activity = null;
    }
}
