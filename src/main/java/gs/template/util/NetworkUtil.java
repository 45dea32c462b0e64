package gs.template.util;

import android.content.Context;

/**
 * Network state of the app's context; the type codes are those of {@link NetworkUtils} (-1 = none).
 */
public class NetworkUtil {

    public static int getNetWorkType() {
        return NetworkUtils.getNetworkType(RuntimeContext.getApplicationContext());
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
