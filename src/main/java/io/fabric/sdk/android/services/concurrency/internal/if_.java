package io.fabric.sdk.android.services.concurrency.internal;

/**
 * How many retries make the back-off grow; later retries wait as long as the last of them.
 */
public class if_ {
    private final int maxRetries;

    public if_(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int cappedRetries(int retries) {
        return Math.min(retries, maxRetries);
    }
}
