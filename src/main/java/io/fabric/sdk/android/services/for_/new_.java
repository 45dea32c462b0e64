/*
 * Implements PreferenceStore over one named SharedPreferences file. The file is opened once
 * through the application context, so holding this store does not keep an activity alive.
 */
package io.fabric.sdk.android.services.for_;

import android.content.Context;
import android.content.SharedPreferences;

import io.fabric.sdk.android.services.preferences.PreferenceStore;

/**
 * A preference store backed by the app's SharedPreferences file of the given name.
 */
public class new_ implements PreferenceStore {
    private final SharedPreferences sharedPreferences;

    public new_(Context context, String name) {
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    @Override
    public boolean commitEditor(SharedPreferences.Editor editor) {
        // commit writes synchronously and returns whether the write succeeded, unlike apply.
        return editor.commit();
    }

    @Override
    public SharedPreferences get() {
        return sharedPreferences;
    }
}
