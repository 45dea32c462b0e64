/*
 * Declares one method, kX, that supplies a catch_ of sorted files.
 */
package com.crashlytics.android.core;

public interface class_ {
    catch_ kX();
}
