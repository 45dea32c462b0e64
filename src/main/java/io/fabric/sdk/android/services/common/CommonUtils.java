package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Logging and stream helpers of the SDK.
 */
public class CommonUtils {
    private static final String TAG = "Fabric";

    private CommonUtils() {
    }

    /** Logs an error with its cause. */
    public static void do__5(Context context, String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /** Logs a message at the given Android log priority under the given tag. */
    public static void do__6(Context context, int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    /** Logs a debug message. */
    public static void interface__2(Context context, String message) {
        Log.d(TAG, message);
    }

    /** Closes the stream if there is one; a failure is logged with the given message. */
    public static void do__7(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, message, e);
            }
        }
    }

    /** Copies the whole input to the output through the given buffer. */
    public static void do__9(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    /** Reads the whole stream as UTF-8 text. */
    public static String goto__3(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        do__9(input, bytes, new byte[1024]);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Closes the stream if there is one and ignores a failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
