package com.google.android.gms.common.packages;

import android.content.Context;

import com.google.android.gms.common.annotation.do_;
import com.google.android.gms.common.util.VersionUtils;

/**
 * Utilities to check for ephemeral instant apps.
 */
@do_
public class InstantApps {
  private static Context cachedContext;
  private static Boolean cachedIsInstantApp;

  /**
   * Returns whether or not this application is an (ephemeral) instant app.
   */
  @do_
  public static synchronized boolean isInstantApp(Context context) {
    Context appContext = context.getApplicationContext();

    // One answer is cached per application context, so a call with a different application context
    // recomputes it instead of reusing the old answer.
    if ((cachedContext == null) || (cachedIsInstantApp == null)
        || (cachedContext != appContext)) {
      // Cleared before the lookup, so a throw below leaves nothing cached and the next call
      // retries.
      cachedIsInstantApp = null;

      if (VersionUtils.isAtLeastO()) {
        cachedIsInstantApp = appContext.getPackageManager().isInstantApp();
      } else {
        try {
          // Before O, an instant app is recognized by this runtime class being loadable from the
          // caller's class loader.
          context.getClassLoader().loadClass(
              "com.google.android.instantapps.supervisor.InstantAppsRuntime");
          cachedIsInstantApp = true;
        } catch (ClassNotFoundException e) {
          // Without the runtime class this is not an instant app.
          cachedIsInstantApp = false;
        }
      }

      // Only update cache variable if no exception happened.
      cachedContext = appContext;
    }

    return cachedIsInstantApp;
  }
}
