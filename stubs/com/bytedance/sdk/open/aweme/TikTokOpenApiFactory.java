/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): the SDK's entry
 * point. init keeps the config; create makes the API object an activity uses to read what the
 * TikTok app sent back. Written from the calls in ShareSdkManger and TikTokEntryActivity.
 */
package com.bytedance.sdk.open.aweme;

import android.app.Activity;

public final class TikTokOpenApiFactory {

    private static TikTokOpenConfig config;

    private TikTokOpenApiFactory() {
    }

    public static boolean init(TikTokOpenConfig openConfig) {
        if (openConfig == null) {
            return false;
        }
        config = openConfig;
        return true;
    }

    /**
     * The API for activity, bound to the client key of init (null before init).
     */
    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi(config == null ? null : config.clientKey);
    }
}
