/*
 * Contract for recording events, sending them and switching the store off.
 */
package io.fabric.sdk.android.services.events;

public interface EventStore<T> {
    void disable();

    void recordEvent(T event);

    void sendEvents();
}
