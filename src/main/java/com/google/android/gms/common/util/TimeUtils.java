/*
 * Converts milliseconds to whole seconds by truncating division, passing -1 through unchanged.
 */
package com.google.android.gms.common.util;

import java.util.regex.Pattern;

public final class TimeUtils {
  private static Pattern pattern;

  public static int toSeconds(int timeInMillis) {
    if (timeInMillis == -1) {
      return -1;
    }
    return timeInMillis / 1000;
  }
}
