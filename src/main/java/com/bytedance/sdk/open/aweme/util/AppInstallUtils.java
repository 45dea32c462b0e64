/*
 * Answers whether a package is installed and reads an integer from an activity's manifest
 * meta-data. getPlatformSdkVersion first calls isAppInstalled, then builds the activity's
 * component name with joinDotted and looks up the meta-data key BD_PLATFORM_SDK_VERSION. Both
 * methods swallow lookup failures and fall back to false or -1.
 */
package com.bytedance.sdk.open.aweme.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AppInstallUtils {

    /**
     * Any exception from the package lookup, such as NameNotFoundException for an absent package,
     * is printed and yields false.
     */
    public static boolean isAppInstalled(Context context, String target_pkg) {
        if (context == null || TextUtils.isEmpty(target_pkg)) {
            return false;
        }

        boolean isInstalled = false;
        if (!TextUtils.isEmpty(target_pkg)) {
            final PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(target_pkg, PackageManager.GET_ACTIVITIES);
                if (null != info) {
                    isInstalled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isInstalled;
    }

    /**
     * Plain concatenation with no checks: joinDotted("a.b", "C") gives "a.b.C", and a null
     * argument becomes the text "null".
     */
    public static String joinDotted(String prefix, String path) {
        return prefix + "." + path;
    }

    // Reads the SDK version from the meta-data of the target app's activity, -1 if unavailable.
    public static int getPlatformSdkVersion(Context context, String target_pkg, String sdk_activity) {
        if (context == null) {
            return -1;
        }

        if (TextUtils.isEmpty(target_pkg)) {
            return -1;
        }

        if (!isAppInstalled(context, target_pkg)) {
            return -1;
        }

        // Only NameNotFoundException is caught here; a missing activity, missing meta-data or a
        // missing key all end in -1.
        try {
            ComponentName cn = new ComponentName(target_pkg, joinDotted(target_pkg, sdk_activity));
            PackageManager pm = context.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle bd = info.metaData;
                if (bd != null) {
                    return bd.getInt("BD_PLATFORM_SDK_VERSION", -1);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
