/*
 * Forwards activity lifecycle callbacks to an event logger as START, RESUME, PAUSE or STOP session
 * events. On resume and pause the session monitor is also told, through jR and jS. Creation,
 * destruction and state-saving callbacks have empty bodies and record nothing.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

class AnswersLifecycleCallbacks extends io.fabric.sdk.android.do_.if_ {
    private final long_ sessionMonitor;
    private final package_ eventLogger;

    public AnswersLifecycleCallbacks(package_ eventLogger, long_ sessionMonitor) {
        this.eventLogger = eventLogger;
        this.sessionMonitor = sessionMonitor;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        eventLogger.do__5(activity, SessionEvent.Type.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The event is logged before sessionMonitor.jR runs; the PAUSE handler below keeps the
        // same order with jS.
        eventLogger.do__5(activity, SessionEvent.Type.RESUME);
        sessionMonitor.jR();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        eventLogger.do__5(activity, SessionEvent.Type.PAUSE);
        sessionMonitor.jS();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        eventLogger.do__5(activity, SessionEvent.Type.STOP);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
