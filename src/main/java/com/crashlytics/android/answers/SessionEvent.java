package com.crashlytics.android.answers;

/**
 * One analytics event of a session: its type, when it happened, and the session it belongs to.
 */
final class SessionEvent {
    public final SessionMetadata agk;
    public final Type agl;
    public final long timestamp;

    private SessionEvent(SessionMetadata agk, Type agl, long timestamp) {
        this.agk = agk;
        this.agl = agl;
        this.timestamp = timestamp;
    }

    enum Type {
        START, RESUME, PAUSE, STOP
    }

    /**
     * Builds an event of one type, timed when the builder is made.
     */
    static class do_ {
        final Type type;
        final long timestamp;

        do_(Type type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
        }

        SessionEvent build(SessionMetadata metadata) {
            return new SessionEvent(metadata, type, timestamp);
        }
    }
}
