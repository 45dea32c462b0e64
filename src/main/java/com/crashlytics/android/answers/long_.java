package com.crashlytics.android.answers;

/**
 * Follows whether the app is in the foreground: told of each activity resume and pause.
 */
interface long_ {
    void jR();

    void jS();
}
