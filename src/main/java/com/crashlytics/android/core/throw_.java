package com.crashlytics.android.core;

/**
 * Sends a report of a Java crash.
 */
interface throw_ {
    void do__4(float_ record);
}
