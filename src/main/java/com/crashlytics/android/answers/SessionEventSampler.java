/*
 * Decides per session event via do__4, using a fixed set of the four lifecycle types and a
 * sampling rate given at construction.
 */
package com.crashlytics.android.answers;

import java.util.HashSet;
import java.util.Set;

class SessionEventSampler implements const_ {

    static final Set<SessionEvent.Type> lifecycleEventTypes =
            new HashSet<SessionEvent.Type>() {
                {
                    add(SessionEvent.Type.START);
                    add(SessionEvent.Type.RESUME);
                    add(SessionEvent.Type.PAUSE);
                    add(SessionEvent.Type.STOP);
                }
            };

    final int samplingRate;

    public SessionEventSampler(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    // True for lifecycle events without a beta device token whose installation falls outside the sampled bucket.
    @Override
    public boolean do__4(SessionEvent sessionEvent) {
        boolean isLifecycle = lifecycleEventTypes.contains(sessionEvent.agl);
        boolean hasDeviceToken = sessionEvent.agk.betaDeviceToken == null;
        // hashCode can be negative, so the remainder is taken before Math.abs: a hash of -7 with
        // rate 3 gives abs(-1) = 1, outside bucket zero; a samplingRate of zero makes the % throw
        // ArithmeticException.
        boolean passesSampling = Math.abs(sessionEvent.agk.installationId.hashCode() % samplingRate) != 0;
        return isLifecycle && hasDeviceToken && passesSampling;
    }
}
