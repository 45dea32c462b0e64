package com.crashlytics.android.core;

/**
 * Sends one report; false when it was not handled.
 */
interface short_ {
    boolean do__4(float_ record);
}
