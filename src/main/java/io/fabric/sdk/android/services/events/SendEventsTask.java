/*
 * Runnable that asks the recorder's current store to send its events, catching any exception and
 * passing it to CommonUtils.do__5 with the recorder's context.
 */
package io.fabric.sdk.android.services.events;

import io.fabric.sdk.android.services.common.CommonUtils;

class SendEventsTask implements Runnable {
    EventRecorder eventRecorder;

    SendEventsTask() {
    }

    @Override
    public void run() {
        try {
            this.eventRecorder.eventStore.sendEvents();
        } catch (Exception e) {
            CommonUtils.do__5(this.eventRecorder.context, "Failed to send events files.", e);
        }
    }
}
