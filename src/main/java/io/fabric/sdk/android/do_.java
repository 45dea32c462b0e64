package io.fabric.sdk.android;

import android.app.Application;

/**
 * Activity lifecycle hooks of the SDK.
 */
public class do_ {
    /**
     * Callbacks for the activities of the application; subclasses handle the ones they need.
     */
    public abstract static class if_ implements Application.ActivityLifecycleCallbacks {
    }
}
