package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.do_;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@do_
public class DigestUtils {
  private static volatile int cachedValue = -1;

  /**
   * @param algorithmName of the algorithm.
   * @return a MessageDigest instance for the given algorithm or null if the platform does not
   * provide it.
   */
  public static MessageDigest getDigest(String algorithmName) {
    // getInstance is tried twice. A missing algorithm gives null instead of throwing.
    for (int i = 0; i < 2; i++) {
      try {
        MessageDigest digest = MessageDigest.getInstance(algorithmName);
        if (digest != null) {
          return digest;
        }
      } catch (NoSuchAlgorithmException ignored) {
      }
    }
    return null;
  }
}
