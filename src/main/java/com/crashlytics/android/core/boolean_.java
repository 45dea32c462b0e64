package com.crashlytics.android.core;

/**
 * Sends a report of a native crash.
 */
interface boolean_ {
    void do__4(float_ record);
}
