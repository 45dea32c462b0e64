/*
 * Writes a width and height into a view's layout params, making plain params when the view has
 * none.
 */
package gs.template.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sets a view's size in its layout params.
 */
public class ViewSizeUtils {

    public static void setWidthAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // This call is still needed after editing the params in place, so that the view lays
        // itself out again.
        view.setLayoutParams(params);
    }
}
