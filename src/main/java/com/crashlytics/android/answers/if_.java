/*
 * Describes the analytics kit to its char_ base through a fixed identifier and version string.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.char_;

/**
 * The answers (analytics) kit.
 */
public class if_ extends char_ {
    @Override
    protected Object jH() {
        return null;
    }

    @Override
    public String getIdentifier() {
        // The identifier takes the form group:artifact.
        return "com.crashlytics.sdk.android:answers";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }
}
