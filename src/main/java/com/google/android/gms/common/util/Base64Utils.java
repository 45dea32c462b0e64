package com.google.android.gms.common.util;

import android.util.Base64;

import com.google.android.gms.common.annotation.do_;

/**
 * Utility functions for base64 encoding.
 */
@do_
public final class Base64Utils {

  /**
   * Returns a String containing the base64 encoding of the given data.
   */
  @do_
  public static String encode(byte[] data) {
    if (data == null) {
      return null;
    }
    // Flags 0 is Base64.DEFAULT, which keeps '=' padding and inserts line breaks into long output.
    return Base64.encodeToString(data, 0);
  }

  /**
   * Returns a String containing the base64 encoding of the given data, configured
   * for placing in a URL or appending to a URL query.
   *
   * <p>Base64 Encoding Alphabet is {a-zA-Z0-9-_}.
   */
  @do_
  public static String encodeUrlSafe(byte[] data) {
    if (data == null) {
      return null;
    }
    // NO_WRAP keeps the output on one line for use in a URL. '=' padding is still added.
    return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
  }

  /**
   * Returns a String containing the base64 encoding, without padding
   * ('=' chars at is end) characters, of the given data, configured for placing
   * in a URL or appending to a URL query.
   *
   * <p>Base64 Encoding Alphabet is {a-zA-Z0-9-_}.
   */
  @do_
  public static String encodeUrlSafeNoPadding(byte[] data) {
    if (data == null) {
      return null;
    }
    // Drops '=' padding, so 1 input byte encodes to 2 characters instead of 4.
    return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
  }
}
