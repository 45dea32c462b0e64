/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served), written for this app: only the
 * members the app calls. Every ad load ends in "no fill" (error code 3) through the listener the app set,
 * delivered on the main thread, so the app's failure paths run. Replaces com.google.android.gms.ads.
 */
package com.google.android.gms.ads;

public class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
