/*
 * Holds the context and the current event store, which the task runnables read and replace.
 */
package io.fabric.sdk.android.services.events;

import android.content.Context;

public abstract class EventRecorder<T> implements RollOverListener {
    protected Context context;
    protected ManagedEventStore<T> eventStore;

    protected abstract ManagedEventStore<T> createDisabledStore();
}
