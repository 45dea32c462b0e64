package com.crashlytics.android.answers;

/**
 * Decides whether a session event is left out.
 */
interface const_ {
    boolean do__4(SessionEvent sessionEvent);
}
