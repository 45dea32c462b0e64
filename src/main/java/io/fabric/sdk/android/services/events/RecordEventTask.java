/*
 * Runnable that records one event in whatever store the recorder holds when it runs, catching any
 * exception and passing it to CommonUtils.do__5.
 */
package io.fabric.sdk.android.services.events;

import io.fabric.sdk.android.services.common.CommonUtils;

class RecordEventTask implements Runnable {
    Object event;
    EventRecorder eventRecorder;

    RecordEventTask() {
    }

    @Override
    public void run() {
        try {
            this.eventRecorder.eventStore.recordEvent(this.event);
        } catch (Exception e) {
            CommonUtils.do__5(this.eventRecorder.context, "Crashlytics failed to record event", e);
        }
    }
}
