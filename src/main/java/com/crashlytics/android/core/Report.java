package com.crashlytics.android.core;

/**
 * A crash report waiting to be sent.
 */
interface Report {
    Type ll();

    enum Type {
        JAVA,
        NATIVE
    }
}
