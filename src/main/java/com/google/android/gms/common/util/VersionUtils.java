package com.google.android.gms.common.util;

import android.os.Build;

import com.google.android.gms.common.annotation.do_;

/**
 * Class for version checking utilities.
 */
@do_
@static_
public final class VersionUtils {
  /**
   * A static utility class.
   */
  private VersionUtils() { }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#ICE_CREAM_SANDWICH_MR1} or
   * higher.
   */
  @do_
  public static boolean isAtLeastIceCreamSandwichMr1() {
    // Each check reads the running device's SDK_INT, so its result stays fixed for the life of the
    // process.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#JELLY_BEAN} or
   * higher.
   */
  @do_
  public static boolean isAtLeastJellyBean() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#JELLY_BEAN_MR1} or
   * higher.
   */
  @do_
  public static boolean isAtLeastJellyBeanMr1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#JELLY_BEAN_MR2} or
   * higher.
   */
  @do_
  public static boolean isAtLeastJellyBeanMr2() {
    // WorkSourceUtil checks this before looking up the named add and getName methods.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#KITKAT} or higher.
   */
  @do_
  public static boolean isAtLeastKitKat() {
    // PackageHelper.isPackageOfUid uses this to choose AppOpsManager.checkPackage over searching
    // the package list.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * Checks whether the code is running on a device with API level {@link android.os.Build
   * .VERSION_CODES#KITKAT_WATCH} or higher.
   */
  @do_
  public static boolean isAtLeastKitKatWatch() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#LOLLIPOP} or higher.
   */
  @do_
  public static boolean isAtLeastLollipop() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#M} or higher.
   */
  @do_
  public static boolean isAtLeastMarshmallow() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * Checks whether the code is running on a device with API
   * level {@link android.os.Build.VERSION_CODES#N} or higher.
   */
  @do_
  public static boolean isAtLeastN() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  /**
   * Checks whether the code is running on a device with an api level of at least Android O
   */
  @do_
  public static boolean isAtLeastO() {
    // Gates PackageManager.isInstantApp in this package, since that method exists only from O.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  /**
   * Checks whether the code is running on a device with an api level of at least Android P
   */
  @do_
  public static boolean isAtLeastP() {
    // Gates the WorkChain lookups in WorkSourceUtil.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  /**
   * Always returns true.
   */
  @do_
  public static boolean isSupportedOnDevice() {
    return true;
  }

  @do_
  public static boolean isAvailable() {
    // Has no condition, like isSupportedOnDevice.
    return true;
  }
}
