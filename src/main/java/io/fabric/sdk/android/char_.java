package io.fabric.sdk.android;

/**
 * A kit: a part of the crash and analytics SDK with its own identifier and version, and work it does
 * in the background when started.
 */
public abstract class char_ {
    /**
     * The kit's background work; its result.
     */
    protected abstract Object jH();

    public abstract String getIdentifier();

    public abstract String getVersion();
}
