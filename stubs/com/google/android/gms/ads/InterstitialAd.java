/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served), written for this app: only the
 * members the app calls. Every ad load ends in "no fill" (error code 3) through the listener the app set,
 * delivered on the main thread, so the app's failure paths run. Replaces com.google.android.gms.ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; never loaded, so show() has nothing to show. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        NoFill.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(NoFill.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void show() {
    }
}
