package gs.template.share;

import kotlin.Metadata;

@Metadata(
        mv = {1, 1, 15},
        d1 = {"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\u0005\u001a\u00020\u0006R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007"},
        d2 = {"Lgs/template/share/ShareSdkManger;", "", "()V", "TIKTOK_KEY", "", "init", "", "share_release"}
)
public final class ShareSdkManger {
   public static final gs.template.share.ShareSdkManger INSTANCE;

   public static final String TIKTOK_KEY = "YOUR_TIKTOK_CLIENT_KEY";

   public final void init() {
      com.bytedance.sdk.open.aweme.TikTokOpenApiFactory.init(new com.bytedance.sdk.open.aweme.TikTokOpenConfig(TIKTOK_KEY));
   }

   private ShareSdkManger() {
   }

   static {
      gs.template.share.ShareSdkManger instance = new gs.template.share.ShareSdkManger();
      INSTANCE = instance;
   }
}
