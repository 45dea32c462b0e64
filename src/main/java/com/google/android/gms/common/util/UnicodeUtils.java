package com.google.android.gms.common.util;

import java.util.regex.Pattern;

/**
 * A static utility class for unicode escape sequences.
 */
@static_
public final class UnicodeUtils {
  /**
   * Matches a backslash, then 'u', then exactly four hex digits of either case.
   */
  private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u[0-9a-fA-F]{4}");
}
