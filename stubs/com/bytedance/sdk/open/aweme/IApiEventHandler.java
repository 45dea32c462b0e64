/*
 * Stand-in for the TikTok open SDK (com.bytedance.sdk.open.aweme, not served): the callbacks
 * TikTokOpenApi.handleIntent calls. Implemented by gs.template.share.TikTokEntryActivity.
 */
package com.bytedance.sdk.open.aweme;

import android.content.Intent;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
