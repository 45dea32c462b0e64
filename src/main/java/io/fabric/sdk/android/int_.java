package io.fabric.sdk.android;

import android.util.Log;

/**
 * The SDK's logger, reached through {@link #arC()}; writes to the Android log.
 */
public class int_ {
    private static final int_ LOGGER = new int_();

    public static int_ arC() {
        return LOGGER;
    }

    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
