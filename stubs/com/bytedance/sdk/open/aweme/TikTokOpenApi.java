/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): the API object of
 * an activity. handleIntent reads the result extras the TikTok app puts on the intent that
 * starts the app's entry activity, and hands a request or response to the handler.
 */
package com.bytedance.sdk.open.aweme;

import android.content.Intent;
import android.os.Bundle;

public class TikTokOpenApi {

    /** Extra keys of the intent the TikTok app sends back. */
    public static final String EXTRA_TYPE = "tiktok_open_type";
    public static final String EXTRA_ERROR_CODE = "tiktok_open_error_code";
    public static final String EXTRA_ERROR_MSG = "tiktok_open_error_msg";

    /** The client key of the app this API answers for. */
    final String clientKey;

    TikTokOpenApi(String clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * True when the intent held a request or response the handler got; otherwise the handler's
     * onErrorIntent is called and false returned.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler == null) {
            return false;
        }
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        int type = extras.getInt(EXTRA_TYPE);
        if (type == Share.TYPE_RESPONSE) {
            Share.Response response = new Share.Response();
            response.errorCode = extras.getInt(EXTRA_ERROR_CODE);
            response.errorMsg = extras.getString(EXTRA_ERROR_MSG);
            handler.onResp(response);
            return true;
        }
        if (type == Share.TYPE_REQUEST) {
            handler.onReq(new BaseReq(type));
            return true;
        }
        handler.onErrorIntent(intent);
        return false;
    }
}
