/*
 * Describes the crash-reporting core kit to its char_ base through a fixed identifier and version
 * string.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.char_;

/**
 * The crash-reporting core kit.
 */
public class this_ extends char_ {
    @Override
    protected Object jH() {
        return null;
    }

    @Override
    public String getIdentifier() {
        // The identifier takes the form group:artifact.
        return "com.crashlytics.sdk.android:crashlytics-core";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }
}
