/*
 * Hands out one shared PackageHelper per process. getHelper delegates to the static instance,
 * whose synchronized getOrCreateHelper builds the helper on the first call and returns that same
 * helper afterwards, ignoring the contexts of later calls.
 */
package com.google.android.gms.common.packages;

import android.content.Context;

import com.google.android.gms.common.annotation.do_;
import com.google.android.gms.common.util.static_;

/**
 * Provides a shared {@link PackageHelper}, bound to the application context when there is one.
 */
@do_
public class PackageHelperProvider {
  private static PackageHelperProvider instance = new PackageHelperProvider();

  private PackageHelper helper = null;

  @static_
  private final synchronized PackageHelper getOrCreateHelper(Context context) {
    if (this.helper == null) {
      // Falls back to the given context only when it has no application context.
      if (context.getApplicationContext() != null) {
        context = context.getApplicationContext();
      }
      helper = new PackageHelper(context);
    }
    return helper;
  }

  @do_
  public static PackageHelper getHelper(Context context) {
    return instance.getOrCreateHelper(context);
  }
}
