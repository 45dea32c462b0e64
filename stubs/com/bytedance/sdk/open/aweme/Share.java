/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): the share kind of
 * request (type 3) and response (type 4).
 */
package com.bytedance.sdk.open.aweme;

public final class Share {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;

    private Share() {
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
