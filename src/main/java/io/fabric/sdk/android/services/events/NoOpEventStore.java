/*
 * Event store whose methods do nothing and whose rollFileOver always returns false, so recording,
 * sending or disabling through it has no effect.
 */
package io.fabric.sdk.android.services.events;

public class NoOpEventStore<T> implements ManagedEventStore<T> {
    @Override
    public void handleNoRollOver() {
    }

    @Override
    public void recordEvent(T event) {
    }

    @Override
    public void sendEvents() {
    }

    @Override
    public void disable() {
    }

    @Override
    public boolean rollFileOver() {
        return false;
    }
}
