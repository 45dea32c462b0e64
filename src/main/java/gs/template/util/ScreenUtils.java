/*
 * Gives screen sizes in pixels. The static helpers read the display directly. The shared instance
 * answers from the metrics captured by init, and until init runs it uses the application's
 * resource metrics through RuntimeContext, which must already be initialised.
 */
package gs.template.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes. The instance keeps the metrics of the activity window it was initialised with.
 */
public class ScreenUtils {

    private static final ScreenUtils sInstance = new ScreenUtils();

    private DisplayMetrics mMetrics;

    public static ScreenUtils getInstance() {
        return sInstance;
    }

    /**
     * Width of the whole screen in pixels, system bars included.
     */
    public static int getScreenRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the area taken by the system bars, which the getMetrics call in
        // init leaves out.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mMetrics = metrics;
    }

    private DisplayMetrics metrics() {
        return mMetrics != null ? mMetrics : RuntimeContext.getApplicationContext().getResources().getDisplayMetrics();
    }

    public int getWindowWidthPixels() {
        return metrics().widthPixels;
    }

    public int dip2px(int dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10 dip at density 2.75
        // gives 27.5 + 0.5, which is 28 px.
        return (int) (dip * metrics().density + 0.5f);
    }
}
