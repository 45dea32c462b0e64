/*
 * Static helper; string literals are interned, so every call returns the same instance.
 */
package com.util;

public class TextDefaults {

    public static String empty() {
        return "";
    }

}
