package com.google.android.gms.common.util;

import android.content.Context;
import android.os.DropBoxManager;
import android.util.Log;

import com.google.android.gms.common.annotation.do_;
import com.google.android.gms.common.internal.public_;

/**
 * Utility class for interacting with DropBox.
 */
@do_
public final class DropBoxUtils {
  private static final String[] EXCLUDED_PREFIXES =
      new String[] {"android.", "com.android.", "dalvik.", "java.", "javax."};

  private static DropBoxManager dropBoxManager = null;
  private static boolean dropBoxEnabled = false;
  private static int dropBoxFlags = -1;

  @javax.annotation.do_.do_ private static int dropBoxCount = 0;
  @javax.annotation.do_.do_ private static int dropBoxMax = 0;

  /**
   * Checks the arguments for adding this throwable to DropBox.
   *
   * @param context the context to use for DropBox access
   *
   * @param throwable the throwable to log as an ERROR.
   *
   * @return always false; nothing is added to the DropBoxManager.
   */
  @do_
  public static boolean addToDropBox(Context context, Throwable throwable) {
    // addToDropBoxInternal does not read this flags value. Only the argument checks have an
    // effect.
    return addToDropBoxInternal(context, throwable, 536870912);
  }

  /**
   * An exception from the argument checks is logged under the tag CrashUtils rather than thrown.
   * Every path returns false.
   */
  private static boolean addToDropBoxInternal(Context context, Throwable throwable, int flags) {
    try {
      public_.checkNotNull(context);
      public_.checkNotNull(throwable);
      return false;
    } catch (Exception e) {
      Log.e("CrashUtils", "Error adding exception to DropBox!", e);
    }

    return false;
  }
}
