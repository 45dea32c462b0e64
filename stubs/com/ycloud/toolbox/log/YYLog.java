/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.toolbox.log;

import android.util.Log;

/**
 * The SDK's log: info lines tagged with the caller's class.
 */
public class YYLog {

    public static void info(Object caller, String message) {
        Log.i(caller == null ? "ycloud" : caller.getClass().getSimpleName(), message);
    }
}
