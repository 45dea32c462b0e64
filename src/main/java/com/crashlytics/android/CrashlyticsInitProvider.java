package com.crashlytics.android;

import android.content.Context;

/**
 * Start-up of crash reporting.
 */
public class CrashlyticsInitProvider {
    /**
     * Decides whether crash reporting is enabled for a context.
     */
    interface do_ {
        boolean static__2(Context context);
    }
}
