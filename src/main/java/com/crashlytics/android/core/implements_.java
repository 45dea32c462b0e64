/*
 * Opens the given file through a buffered stream and returns the String that CommonUtils.goto__3
 * builds from it.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class implements_ implements for_.do_ {
    @Override
    public String try__3(File file) throws IOException {
        return impleo(file.getPath());
    }

    private static String impleo(final String path) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            return CommonUtils.goto__3(bufferedInputStream);
        } finally {
            // This runs whether goto__3 returns or throws; an IOException from opening or reading
            // still reaches the caller.
            CommonUtils.closeQuietly(bufferedInputStream);
        }
    }
}
