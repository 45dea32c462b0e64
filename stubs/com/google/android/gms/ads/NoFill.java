/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served), written for this app: only the
 * members the app calls. Every ad load ends in "no fill" (error code 3) through the listener the app set,
 * delivered on the main thread, so the app's failure paths run. Replaces com.google.android.gms.ads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Delivers the "no fill" answer of a load on the main thread, as the SDK answers later, never inside loadAd. */
public final class NoFill {
    /** The SDK's error code for "the ad request was fine but no ad was returned". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
