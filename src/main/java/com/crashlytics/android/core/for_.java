package com.crashlytics.android.core;

import java.io.File;
import java.io.IOException;

/**
 * Reading the files a crash leaves behind.
 */
class for_ {
    /**
     * Reads a file into text.
     */
    interface do_ {
        String try__3(File file) throws IOException;
    }
}
