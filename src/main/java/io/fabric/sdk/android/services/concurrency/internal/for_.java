package io.fabric.sdk.android.services.concurrency.internal;

/**
 * Exponential back-off: the delay before retry n is base * power^n milliseconds.
 */
public class for_ {
    private final long baseTimeMillis;
    private final int power;

    public for_(long baseTimeMillis, int power) {
        this.baseTimeMillis = baseTimeMillis;
        this.power = power;
    }

    public long getDelayMillis(int retries) {
        return (long) (baseTimeMillis * Math.pow(power, retries));
    }
}
