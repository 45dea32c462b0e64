/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served), written for this app: only the
 * members the app calls. Every ad load ends in "no fill" (error code 3) through the listener the app set,
 * delivered on the main thread, so the app's failure paths run. Replaces com.google.android.gms.ads.
 */
package com.google.android.gms.ads;

/** Callbacks of a banner, interstitial or native ad load; every one does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
