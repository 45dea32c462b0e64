/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served), written for this app: only the
 * members the app calls. Every ad load ends in "no fill" (error code 3) through the listener the app set,
 * delivered on the main thread, so the app's failure paths run. Replaces com.google.android.gms.ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in has no ad server. */
    public static void initialize(Context context) {
    }

    /** One rewarded-video ad object per process. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
