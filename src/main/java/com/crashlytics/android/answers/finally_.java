package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

/**
 * Sends a batch of event files once; true when they were sent.
 */
interface finally_ {
    boolean const__2(List<File> files);
}
