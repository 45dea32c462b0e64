/*
 * Stores session events in files managed by FileRollOverManager, naming each file itself and
 * taking its retention and flush limits from the latest settings. Until setCurrentSettings
 * supplies a non-null value, both limits fall back to the superclass defaults; passing null later
 * restores them.
 */
package com.crashlytics.android.answers;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

class SessionEventFileStore extends io.fabric.sdk.android.services.events.FileRollOverManager<SessionEvent> {
    private io.fabric.sdk.android.services.settings.if_ currentSettings;

    SessionEventFileStore(Context context, continue_ sessionEventTransform,
                          io.fabric.sdk.android.services.common.else_ idManager,
                          io.fabric.sdk.android.services.events.FileStore rootFileStore) throws IOException {
        super(context, sessionEventTransform, idManager, rootFileStore, 100);
    }

    @Override
    protected String generateFileName() {
        // Names follow "sa_<random UUID>_<clock.arZ()>.tap", so each file gets a distinct name.
        return "sa_" + UUID.randomUUID().toString() + "_" + clock.arZ() + ".tap";
    }

    @Override
    protected int getMaxFilesToKeep() {
        // Reading the field once into a local keeps the null check and the dJn read on the same
        // object even if setCurrentSettings runs in between.
        final io.fabric.sdk.android.services.settings.if_ currSettings = this.currentSettings;
        return currSettings == null ? super.getMaxFilesToKeep() : currSettings.dJn;
    }

    @Override
    protected int getFlushLimit() {
        final io.fabric.sdk.android.services.settings.if_ currSettings = this.currentSettings;
        return currSettings == null ? super.getFlushLimit() : currSettings.dJl;
    }

    void setCurrentSettings(io.fabric.sdk.android.services.settings.if_ currentSettings) {
        this.currentSettings = currentSettings;
    }
}
