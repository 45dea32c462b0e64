package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.annotation.do_;
import com.google.android.gms.common.packages.PackageHelperProvider;

/**
 * Utilities to get package information.
 */
@do_
public class PackageUtils {

  private PackageUtils() {
  }

  /**
   * Returns the package version declared in the meta-data, or -1.
   */
  @do_
  public static int getMetaDataVersion(Context context, String packageName) {
    // An unknown package, a missing application info or a missing meta-data bundle all give -1.
    PackageInfo package_info = getPackageInfo(context, packageName);
    if (package_info == null || package_info.applicationInfo == null ||
        package_info.applicationInfo.metaData == null) {
      return -1;
    }

    // A package with meta-data but without this key also gives -1.
    return package_info.applicationInfo.metaData.getInt("com.google.android.gms.version", -1);
  }

  @android.support.annotation.Nullable
  private static PackageInfo getPackageInfo(Context context, String packageName) {
    PackageInfo packageInfo;
    try {
      // Without GET_META_DATA, applicationInfo.metaData is not filled. An unknown package becomes
      // null.
      packageInfo = PackageHelperProvider.getHelper(context)
          .getPackageInfo(packageName, PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException caught) {
      packageInfo = null;
    }
    return packageInfo;
  }

  /**
   * Returns whether flag 0x200000 is set in the application info of the package.
   */
  public static boolean isPackageFlagSet(Context context, String packageName) {
    // The result of this comparison is not used.
    "com.google.android.gms".equals(packageName);

    try {
      ApplicationInfo info =
          PackageHelperProvider.getHelper(context).getApplicationInfo(packageName, 0);

      return (info.flags & 0x200000) != 0;
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package counts as the flag not being set.
      return false;
    }
  }


  @do_
  public static boolean isEnabled() {
    return false;
  }
}
