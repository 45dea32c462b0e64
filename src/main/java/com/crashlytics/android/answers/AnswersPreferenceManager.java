/*
 * Keeps a single boolean, analytics_launched, in the preference store named "settings". create
 * builds that store from a context, setAnalyticsLaunched writes true through the store's
 * commitEditor, and isAnalyticsLaunched reads it back.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

class AnswersPreferenceManager {
    private final io.fabric.sdk.android.services.preferences.PreferenceStore settingsStore;

    public static AnswersPreferenceManager create(Context context) {
        return new AnswersPreferenceManager(new io.fabric.sdk.android.services.for_.new_(
                context, "settings"));
    }

    AnswersPreferenceManager(io.fabric.sdk.android.services.preferences.PreferenceStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    @SuppressLint("CommitPrefEdits")
    public void setAnalyticsLaunched() {
        // The editor is handed to settingsStore.commitEditor instead of being committed here, which the
        // CommitPrefEdits suppression covers.
        settingsStore.commitEditor(
                settingsStore.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint("CommitPrefEdits")
    public boolean isAnalyticsLaunched() {
        // Reads false until setAnalyticsLaunched has been called at least once, since nothing here
        // ever writes false.
        return settingsStore.get().getBoolean("analytics_launched", false);
    }
}
