package gs.template.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.do_.do_;
import com.bytedance.sdk.open.aweme.do_.if_;

class TikTokEntryActivity extends Activity implements do_ {

    if_ tikTokApi;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tikTokApi = com.bytedance.sdk.open.aweme.if__2.import__2(this);
        // This activity is passed as the handler, so the overridden methods below receive the
        // callbacks for the launching intent.
        tikTokApi.do__4(getIntent(), this);
    }

    @Override
        public void do__5(com.bytedance.sdk.open.aweme.for_.int_.do_ baseReq) {
        }

        @Override
        public void do__4(com.bytedance.sdk.open.aweme.for_.int_.if_ baseResp) {
            // Only responses whose type is 4 are cast and shown, with their code and message.
            // Every other response type is ignored.
            if (baseResp.getType() == 4) {
                com.bytedance.sdk.open.aweme.new_.do_.if_ errorResp =
                        (com.bytedance.sdk.open.aweme.new_.do_.if_) baseResp;
                Toast.makeText(this,  " code：" + errorResp.errorCode + " errorMessage：" + errorResp.errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void int__3(@Nullable Intent intent) {
            Toast.makeText(this, "Intent Error", Toast.LENGTH_LONG).show();
        }

}
