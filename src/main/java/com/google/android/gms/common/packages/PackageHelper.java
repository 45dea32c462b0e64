package com.google.android.gms.common.packages;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.annotation.do_;
import com.google.android.gms.common.util.VersionUtils;

/**
 * Thin wrapper that delegates to the {@link PackageManager Package Manager} of a context.
 */
@do_
public class PackageHelper {

  private final Context context;

  /**
   * @param context the context whose package manager is used.
   */
  public PackageHelper(Context context) {
    this.context = context;
  }

  /**
   * @see android.content.pm.PackageManager#getApplicationInfo(java.lang.String, int)
   */
  @do_
  public ApplicationInfo getApplicationInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  /**
   * @see android.content.pm.PackageManager#getPackageInfo(java.lang.String, int)
   */
  @do_
  public PackageInfo getPackageInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Gets the package information including signatures; the two int arguments are ignored.
   */
  public final PackageInfo getPackageInfoSignatures(String packageName, int flag,
      int mySignature)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
  }

  /**
   * See {@link android.content.pm.PackageManager#getPackagesForUid(int) the actual method}
   */
  public final String[] getPackagesForUid(int uid) {
    return context.getPackageManager().getPackagesForUid(uid);
  }

  /**
   * Checks whether the given package belongs to the given UID.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public final boolean isPackageOfUid(int uid, String pkgName) {
    // From KitKat, AppOpsManager.checkPackage throws SecurityException when the package does not
    // belong to the uid, and that exception is the false answer.
    if (VersionUtils.isAtLeastKitKat()) {
      try {
        AppOpsManager appOps
            = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.checkPackage(uid, pkgName);
        return true;
      } catch (SecurityException securityException) {
        return false;
      }
    }

    // Before KitKat, the uid's package list is searched instead. A null name or a uid with no
    // packages gives false.
    String[] packageUids = context.getPackageManager().getPackagesForUid(uid);
    if ((pkgName != null) && (packageUids != null)) {
      for (String eachPackage : packageUids) {
        if (pkgName.equals(eachPackage)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Checks whether the IPC'ing process has been granted a particular permission.
   * <p>
   * See {@link android.content.Context#checkCallingOrSelfPermission(String)}
   * for more information.
   *
   * @param permission The name of the permission being checked.
   * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} if
   * the caller has the requested permission and
   * {@link android.content.pm.PackageManager#PERMISSION_DENIED} if not.
   */
  @do_
  public int checkCallingOrSelfPermission(String permission) {
    return this.context.checkCallingOrSelfPermission(permission);
  }

  /**
   * Checks whether a particular package has been granted a particular permission.
   *
   * <p>See {@link PackageManager#checkPermission(String, String)} for more information.
   *
   * @param permName The name of the permission being checked.
   * @param pkgName The name of the package being checked against.
   * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} if
   * the given package has the requested permission and
   * {@link android.content.pm.PackageManager#PERMISSION_DENIED} if not.
   */
  @do_
  public int checkPermission(String permName, String pkgName) {
    return context.getPackageManager().checkPermission(permName, pkgName);
  }

  /**
   * Gets the human friendly label of a package.
   */
  @do_
  public CharSequence getAppLabel(String packagName) throws PackageManager.NameNotFoundException {
    // Flags 0 fetch the plain ApplicationInfo the label lookup needs. An unknown package throws
    // NameNotFoundException.
    return context.getPackageManager().getApplicationLabel(
        context.getPackageManager().getApplicationInfo(packagName, 0));
  }

  /**
   * Returns whether or not the calling app is an (ephemeral) instant app.
   *
   * <p>Implementation:
   *
   * <ul>
   * <li>{@link InstantApps#isInstantApp}
   * <li>{@link android.content.pm.PackageManager#getNameForUid}
   * <li>{@link android.content.pm.PackageManager#isInstantApp}
   * </ul>
   *
   */
  @do_
  public boolean isCallerInstantApp() {
    // Outside an incoming IPC call, Binder.getCallingUid returns this process's own uid, so the
    // cached local answer applies.
    int caller = Binder.getCallingUid();
    if (caller == Process.myUid()) {
      return InstantApps.isInstantApp(context);
    }

    // On O or higher, ask the package manager about the calling package.
    if (VersionUtils.isAtLeastO()) {
      // PackageManager.isInstantApp with a package name exists only from O. A uid with no name is
      // treated as not instant.
      String name = context.getPackageManager().getNameForUid(caller);
      if (name != null) {
        return context.getPackageManager().isInstantApp(name);
      }
    }

    // A remote caller is reported as not instant below O or when its uid has no name.
    return false;
  }
}
