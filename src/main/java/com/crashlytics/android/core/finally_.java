/*
 * Declares a source of an input stream, a string and a string array.
 */
package com.crashlytics.android.core;

import java.io.InputStream;

public interface finally_ {
    InputStream kY();
    String kZ();
    String[] la();
}
