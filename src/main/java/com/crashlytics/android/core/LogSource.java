package com.crashlytics.android.core;

/**
 * The log gathered for the next event.
 */
interface LogSource {
    /** The log so far, or null when there is none. */
    ProtoBytes getLogBytes();

    void clearLog();
}
