package io.fabric.sdk.android.services.events;

/**
 * An event store whose working file can be rolled over.
 */
public interface ManagedEventStore<T> extends EventStore<T>, FileRollOver {
}
