/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): a response of the
 * TikTok app to a request of this app; errorCode 0 means success.
 */
package com.bytedance.sdk.open.aweme;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}
