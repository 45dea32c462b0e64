/*
 * Turns a SessionEvent into one UTF-8 JSON line: the event's type name and timestamp, then its
 * session metadata fields.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.events.EventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a session event as one line of JSON: type, time and the session's metadata.
 */
class continue_ implements EventSerializer<SessionEvent> {
    @Override
    public byte[] serialize(SessionEvent event) throws IOException {
        try {
            SessionMetadata metadata = event.agk;
            JSONObject json = new JSONObject();
            // Stores the enum constant's name, for example PAUSE, rather than its ordinal.
            json.put("type", event.agl.name());
            json.put("timestamp", event.timestamp);
            // Android's JSONObject.put with a null value removes the key, so metadata that is
            // absent is left out of the line.
            json.put("appBundleId", metadata.appBundleId);
            json.put("executionId", metadata.executionId);
            json.put("installationId", metadata.installationId);
            json.put("limitAdTrackingEnabled", metadata.limitAdTrackingEnabled);
            json.put("betaDeviceToken", metadata.betaDeviceToken);
            json.put("buildId", metadata.buildId);
            json.put("osVersion", metadata.osVersion);
            json.put("deviceModel", metadata.deviceModel);
            json.put("appVersionCode", metadata.appVersionCode);
            json.put("appVersionName", metadata.appVersionName);
            // The trailing newline keeps each serialized event on its own line.
            return (json.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // A JSON failure is rethrown as IOException, the only checked exception serialize
            // declares.
            throw new IOException(e);
        }
    }
}
