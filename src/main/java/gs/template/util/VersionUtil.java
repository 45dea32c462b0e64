/*
 * Reads the installed app's version name from the package manager and wraps it in Ver, which hands
 * it back for display.
 */
package gs.template.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed version of the app.
 */
public class VersionUtil {

    public static Ver getLocalVer(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null version name, or a package lookup that fails, becomes an empty name rather
            // than null.
            return new Ver(info.versionName == null ? "" : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new Ver("");
        }
    }

    public static class Ver {
        private final String name;

        Ver(String name) {
            this.name = name;
        }

        /**
         * The version as shown to people, e.g. "1.2.0".
         */
        public String aboutDisplayName(Context context) {
            return name;
        }
    }
}
