/*
 * Pairs a Report with a session id string; both are final.
 */
package com.crashlytics.android.core;

class float_ {
    public final Report aif;
    public final String agf;

    public float_(String sessionId, Report report) {
        this.agf = sessionId;
        this.aif = report;
    }
}
