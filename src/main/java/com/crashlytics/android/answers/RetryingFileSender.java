/*
 * Wraps a file sender with a retry gate so that failures hold back later attempts. create
 * assembles the gate from a static_ built with a for_ of 1000L and 8 and a factor of 0.1, paired
 * with an if_ built from 5, all wrapped in try_ and throws_. const__2 consults the gate before
 * each send and skips the sender entirely when the gate refuses.
 */
package com.crashlytics.android.answers;

import java.io.File;
import java.util.List;

class RetryingFileSender implements io.fabric.sdk.android.services.if_.goto_ {
    private final finally_ fileSender;
    private final throws_ retryPolicy;

    public static RetryingFileSender create(finally_ fileSender) {
        static_ retryStateMachine = new static_(
                new io.fabric.sdk.android.services.concurrency.internal.for_(1000L, 8), 0.1);
        io.fabric.sdk.android.services.concurrency.internal.if_ retryPolicy = new io.fabric.sdk.android.services.concurrency.internal.if_(5);

        return new RetryingFileSender(
                fileSender,
                new throws_(
                        new io.fabric.sdk.android.services.concurrency.internal.try_(retryStateMachine, retryPolicy)));
    }

    RetryingFileSender(finally_ fileSender,
                       throws_ retryPolicy) {
        this.fileSender = fileSender;
        this.retryPolicy = retryPolicy;
    }

    // Sends only when the retry policy allows it; a failed send is recorded to delay the next attempt.
    @Override
    public boolean const__2(List<File> filesToSend) {
        // One timestamp serves both the permission check and the failure record, so both refer to
        // the same instant.
        final long nowInNanos = System.nanoTime();

        if (retryPolicy.else__3(nowInNanos)) {
            if (fileSender.const__2(filesToSend)) {
                retryPolicy.reset();
                return true;
            } else {
                retryPolicy.goto__3(nowInNanos);
            }

        }
        return false;
    }
}
