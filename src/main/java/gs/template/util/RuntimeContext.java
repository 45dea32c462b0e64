package gs.template.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application the process runs, set once at start (ApplicationInternal), and the package and
 * version read from it.
 */
public class RuntimeContext {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    /**
     * The version name of the installed package, "" when it cannot be read.
     */
    public static String getVersion() {
        try {
            PackageInfo info = sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
