/*
 * Holds an immutable retry count next to a back-off and a retry policy. nextRetryState and
 * initialRetryState each return a new object that shares both.
 */
package io.fabric.sdk.android.services.concurrency.internal;

import com.crashlytics.android.answers.static_;

/**
 * The retry state after a number of failed attempts: the delay before the next attempt.
 */
public class try_ {
    private final int retryCount;
    private final static_ backoff;
    private final if_ retryPolicy;

    public try_(static_ backoff, if_ retryPolicy) {
        this(0, backoff, retryPolicy);
    }

    private try_(int retryCount, static_ backoff, if_ retryPolicy) {
        this.retryCount = retryCount;
        this.backoff = backoff;
        this.retryPolicy = retryPolicy;
    }

    public long getRetryDelay() {
        // The count is capped before it is passed to the back-off. For example, with a policy of
        // maxRetries 3, a count of 5 asks for the delay of 3.
        return backoff.getDelayMillis(retryPolicy.cappedRetries(retryCount));
    }

    public try_ nextRetryState() {
        // Leaves this state unchanged, so a caller must keep the returned object.
        return new try_(retryCount + 1, backoff, retryPolicy);
    }

    public try_ initialRetryState() {
        return new try_(0, backoff, retryPolicy);
    }
}
