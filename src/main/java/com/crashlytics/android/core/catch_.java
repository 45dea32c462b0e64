/*
 * Carries a File set kept sorted by path order; the field starts out null.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.util.TreeSet;

public class catch_ {
    public TreeSet<File> ait;
}
