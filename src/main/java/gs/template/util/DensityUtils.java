package gs.template.util;

import android.content.res.Resources;

/**
 * dp to pixel conversions and the screen width, from the display metrics of the device.
 */
public class DensityUtils {

    /**
     * Pixels of a dp value, rounded to the nearest whole pixel.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dip2px(dpValue);
    }

    public static int getWidthPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
