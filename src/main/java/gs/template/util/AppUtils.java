package gs.template.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.content.Context;

/**
 * Installed apps, intent data and the SIM's subscriber id.
 */
public class AppUtils {

    public static boolean appInstalled(String packageName, int flags) {
        try {
            RuntimeContext.getApplicationContext().getPackageManager().getPackageInfo(packageName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Copies the data uri and the extras of one intent onto another.
     */
    public static void appendData(Intent from, Intent to) {
        if (from == null || to == null) {
            return;
        }
        if (from.getData() != null) {
            to.setData(from.getData());
        }
        if (from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
    }

    /**
     * The subscriber id of the SIM, "" when it cannot be read (no SIM or no permission).
     */
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) RuntimeContext.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
