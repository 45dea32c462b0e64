package com.google.android.gms.common.util;

import android.text.TextUtils;

import com.google.android.gms.common.annotation.do_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility functions for escaping json strings.
 */
@do_
@static_
public final class JsonUtils {
  /**
   * Matches one character that takes a backslash escape. Unicode escapes are not produced.
   */
  private static final Pattern ESCAPE_CHARS_PATTERN = Pattern.compile("[\\\\\"/\b\f\n\r\t]");
  private static final Pattern BACKSLASH_PATTERN = Pattern.compile("\\\\.");

  private JsonUtils() {}

  /**
   * Escapes characters other than unicode that need to be escaped in a json string value.
   *
   * Per json spec, we expect only these characters to be escaped: \, ", \b, \f, \n, \r, \t, \/.
   *
   * Unicode escaping is not done.
   *
   * @param jsonValue the jsonValue to escape
   * @return the escaped jsonValue
   */
  @do_
  public static String escape(String jsonValue) {
    // Null and empty input come back unchanged.
    if (!TextUtils.isEmpty(jsonValue)) {
      Matcher matcher = ESCAPE_CHARS_PATTERN.matcher(jsonValue);
      StringBuffer buf = null;
      while (matcher.find()) {
        // The buffer is created only on the first match, so input with nothing to escape is
        // returned as the same instance.
        if (buf == null) {
          buf = new StringBuffer();
        }
        char repl;
        switch (matcher.group().charAt(0)) {
          case '\"':
            repl = '\"';
            break;
          case '\\':
            repl = '\\';
            break;
          case '\b':
            repl = 'b';
            break;
          case '\f':
            repl = 'f';
            break;
          case '\n':
            repl = 'n';
            break;
          case '\r':
            repl = 'r';
            break;
          case '\t':
            repl = 't';
            break;
          case '/':
            repl = '/';
            break;
          default:
            continue;
        }
        // quoteReplacement stops appendReplacement from reading the backslash as an escape.
        // Example: a tab becomes a backslash followed by t.
        matcher.appendReplacement(buf, Matcher.quoteReplacement("\\" + repl));
      }
      if (buf != null) {
        matcher.appendTail(buf);
        return buf.toString();
      }
    }
    return jsonValue;
  }
}
