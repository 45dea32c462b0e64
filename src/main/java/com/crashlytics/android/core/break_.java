/*
 * Declares a single no-argument callback, kU, returning nothing.
 */
package com.crashlytics.android.core;

public interface break_ {

    void kU();

}
