package gs.template.util;

import android.content.Context;

/**
 * dp to pixels with a context's display metrics.
 */
public class DimenConverter {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
