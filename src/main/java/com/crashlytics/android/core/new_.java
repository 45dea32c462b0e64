package com.crashlytics.android.core;

/**
 * The bytes of the log file.
 */
class new_ {
}
