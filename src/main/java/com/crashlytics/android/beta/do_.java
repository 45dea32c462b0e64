/*
 * Describes the beta-distribution kit to its char_ base through a fixed identifier and version
 * string.
 */
package com.crashlytics.android.beta;

import io.fabric.sdk.android.char_;

/**
 * The beta-distribution kit.
 */
public class do_ extends char_ {
    @Override
    protected Object jH() {
        return null;
    }

    @Override
    public String getIdentifier() {
        // The identifier takes the form group:artifact.
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }
}
