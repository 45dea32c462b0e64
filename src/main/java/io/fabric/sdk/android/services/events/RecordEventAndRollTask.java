/*
 * Runnable that records one event in the recorder's current store and, when rollOver is set, rolls
 * that store's file at once. An exception from either step is caught and passed to
 * CommonUtils.do__5; if recording throws, the roll is skipped.
 */
package io.fabric.sdk.android.services.events;

import io.fabric.sdk.android.services.common.CommonUtils;

class RecordEventAndRollTask implements Runnable {
    Object event;
    EventRecorder eventRecorder;
    boolean rollOver;

    RecordEventAndRollTask() {
    }

    @Override
    public void run() {
        try {
            this.eventRecorder.eventStore.recordEvent(this.event);
            if (this.rollOver) {
                this.eventRecorder.eventStore.rollFileOver();
            }
        } catch (Exception e) {
            CommonUtils.do__5(this.eventRecorder.context, "Failed to record event.", e);
        }
    }
}
