package gs.template.list.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gs.template.util.RuntimeContext;

/** Network state for the card player. */
public class PlayerNetUtils {

    /** -1 when there is no connected network, otherwise ConnectivityManager's type (TYPE_WIFI, TYPE_MOBILE, ...). */
    public static int getNetWorkType() {
        Context context = RuntimeContext.getApplicationContext();
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
