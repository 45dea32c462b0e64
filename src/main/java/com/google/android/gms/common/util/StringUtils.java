package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.do_;

import java.util.regex.Pattern;

/**
 * Utilities for strings.
 */
@do_
@static_
public class StringUtils {
  private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");

  private StringUtils() {}

  /**
   * Returns {@code true} if the given string is {@code null} or consists of
   * only white space characters.
   */
  @do_
  public static boolean isBlank(@android.support.annotation.Nullable String string) {
    // trim strips every char up to U+0020, so tabs and newlines count as blank, but a non-breaking
    // space does not.
    return string == null || string.trim().isEmpty();
  }


}
