package com.crashlytics.android.core;

import android.app.Activity;

/**
 * The texts of the send-report prompt, from the prompt settings.
 */
class double_ {
    private final io.fabric.sdk.android.services.settings.catch_ settings;

    double_(Activity activity, io.fabric.sdk.android.services.settings.catch_ settings) {
        this.settings = settings;
    }

    String getTitle() {
        return settings.title;
    }

    String getMessage() {
        return settings.message;
    }

    /** The "send" button. */
    String ld() {
        return settings.sendButtonTitle;
    }

    /** The "always send" button. */
    String le() {
        return settings.alwaysSendButtonTitle;
    }

    /** The "don't send" button. */
    String lf() {
        return settings.cancelButtonTitle;
    }
}
