/*
 * Runnable that replaces an event recorder's store with the one createDisabledStore returns and
 * then disables the old store; any exception is caught and passed to CommonUtils.do__5.
 */
package io.fabric.sdk.android.services.events;

import io.fabric.sdk.android.services.common.CommonUtils;

class DisableEventsTask implements Runnable {
    EventRecorder eventRecorder;

    DisableEventsTask() {
    }

    @Override
    public void run() {
        try {
            ManagedEventStore previousEventStore = this.eventRecorder.eventStore;
            // The swap happens before disable(), so if disabling the old store throws, the
            // recorder already holds the replacement.
            this.eventRecorder.eventStore = this.eventRecorder.createDisabledStore();
            previousEventStore.disable();
        } catch (Exception e) {
            CommonUtils.do__5(this.eventRecorder.context, "Failed to disable events.", e);
        }
    }
}
