package io.fabric.sdk.android.services.common;

/**
 * Source of the current time in milliseconds.
 */
public interface else_ {
    long arZ();
}
