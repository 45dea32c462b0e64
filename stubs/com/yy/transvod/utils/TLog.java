/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.utils;

import android.util.Log;

public class TLog {

    public static void info(Object caller, String message) {
        Log.i(caller == null ? "transvod" : caller.getClass().getSimpleName(), message);
    }
}
