/*
 * Computes MD5 digests and renders them as 32 lowercase hex characters, with md5 encoding a string
 * and delegating to md5Hex.
 */
package com.bytedance.sdk.open.aweme.util;

import java.security.MessageDigest;

public class Md5Utils {

    private static final char[] hexDigits =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Uses the platform default charset; a null string or any failure is printed and returns null.
     */
    public static String md5(String str) {
        String result = null;
        try {
            result = md5Hex(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5Hex(byte[] data) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digest = md.digest();
            char[] chars = new char[32];
            int index = 0;
            for (byte b : digest) {
                // The byte is sign-extended to int, so the mask keeps only the high nibble: 0xAB
                // gives 'a' here and 'b' on the next line.
                chars[index++] = hexDigits[b >>> 4 & 0xf];
                chars[index++] = hexDigits[b & 0xf];
            }
            result = new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
