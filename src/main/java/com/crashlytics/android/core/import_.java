/*
 * Declares five methods, among them deleting a log file and adding a timestamped text entry.
 */
package com.crashlytics.android.core;

interface import_ {
    void deleteLogFile();

    void do__4(final long timeInMillis, final String entryText);

    new_ lg();

    byte[] lh();

    void li();
}
