/*
 * Converts one event into the bytes that FileRollOverManager.writeEvent stores.
 */
package io.fabric.sdk.android.services.events;

import java.io.IOException;

public interface EventSerializer<T> {
    byte[] serialize(T event) throws IOException;
}
