package com.crashlytics.android.answers;

import java.util.Random;

/**
 * A back-off with jitter: the delay of the wrapped back-off, moved up or down at random by at most
 * the given fraction.
 */
public class static_ {
    private final io.fabric.sdk.android.services.concurrency.internal.for_ backoff;
    private final double jitterPercent;
    private final Random random = new Random();

    public static_(io.fabric.sdk.android.services.concurrency.internal.for_ backoff, double jitterPercent) {
        this.backoff = backoff;
        this.jitterPercent = jitterPercent;
    }

    public long getDelayMillis(int retries) {
        double jitter = 1 + (random.nextDouble() * 2 - 1) * jitterPercent;
        return (long) (backoff.getDelayMillis(retries) * jitter);
    }
}
