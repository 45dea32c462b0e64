/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): its init config,
 * holding the app's client key. Written from the calls in gs.template.share.ShareSdkManger.
 */
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
