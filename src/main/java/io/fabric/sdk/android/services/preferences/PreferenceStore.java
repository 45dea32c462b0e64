/*
 * Access to SharedPreferences: read them, open an editor, and commit an editor with a boolean
 * result.
 */
package io.fabric.sdk.android.services.preferences;

import android.content.SharedPreferences;

public interface PreferenceStore {
    SharedPreferences.Editor edit();

    boolean commitEditor(SharedPreferences.Editor editor);

    SharedPreferences get();
}
