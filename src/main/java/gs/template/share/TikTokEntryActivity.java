/*
 * Receives callback intents from the TikTok open SDK. onCreate builds an API object through
 * TikTokOpenApiFactory and hands it the launch intent, with this activity as the event handler.
 * Share responses show a toast with the error code and message, and an unreadable intent shows a
 * generic error toast.
 */
package gs.template.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.IApiEventHandler;
import com.bytedance.sdk.open.aweme.TikTokOpenApi;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {

    TikTokOpenApi tikTokApi;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tikTokApi = com.bytedance.sdk.open.aweme.TikTokOpenApiFactory.create(this);
        tikTokApi.handleIntent(getIntent(), this);
    }

    @Override
        public void onReq(com.bytedance.sdk.open.aweme.BaseReq baseReq) {
        }

        @Override
        public void onResp(com.bytedance.sdk.open.aweme.BaseResp baseResp) {
            // Only responses whose type is 4 are cast to Share.Response, so the cast runs for that
            // type alone. Other response types are ignored.
            if (baseResp.getType() == 4) {
                com.bytedance.sdk.open.aweme.Share.Response errorResp =
                        (com.bytedance.sdk.open.aweme.Share.Response) baseResp;
                Toast.makeText(this,  " code：" + errorResp.errorCode + " errorMessage：" + errorResp.errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onErrorIntent(@Nullable Intent intent) {
            Toast.makeText(this, "Intent Error", Toast.LENGTH_LONG).show();
        }

}
