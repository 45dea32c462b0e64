/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): a request the
 * TikTok app sent to this app.
 */
package com.bytedance.sdk.open.aweme;

public class BaseReq {
    private final int type;

    public BaseReq(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
