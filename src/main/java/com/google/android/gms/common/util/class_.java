package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class class_ {
    private class_() {
    }

    /**
     * Closes [closeable] if it is not null, ignoring an IOException from the close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
