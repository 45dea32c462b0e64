/*
 * Each call to synchronized__2 throws a RuntimeException with the given message.
 */
package com.crashlytics.android.core;

public class else_ {
    public void synchronized__2(String message){
        throw new RuntimeException(message);
    }
}
