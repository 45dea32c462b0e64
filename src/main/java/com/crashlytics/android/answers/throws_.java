package com.crashlytics.android.answers;

/**
 * Decides when a failed send may be tried again: not before the back-off delay of the current retry
 * state has passed since the last failure.
 */
class throws_ {
    private static final long NANOS_PER_MILLI = 1000000L;

    private io.fabric.sdk.android.services.concurrency.internal.try_ retryState;
    private boolean failed;
    private long lastFailureNanos;

    throws_(io.fabric.sdk.android.services.concurrency.internal.try_ retryState) {
        this.retryState = retryState;
    }

    /** Whether a send may run now. */
    boolean else__3(long nowNanos) {
        return !failed || nowNanos - lastFailureNanos >= retryState.getRetryDelay() * NANOS_PER_MILLI;
    }

    /** Records a failed send at the given time; the next delay is longer. */
    void goto__3(long nowNanos) {
        failed = true;
        lastFailureNanos = nowNanos;
        retryState = retryState.nextRetryState();
    }

    /** Forgets the failures after a successful send. */
    void reset() {
        failed = false;
        lastFailureNanos = 0;
        retryState = retryState.initialRetryState();
    }
}
