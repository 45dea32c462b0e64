/*
 * Handles deep links for the main screen and remembers the last link it saw as the payload. init
 * subscribes the service to Sly so that HandleDeepLinkLaunchEvent reaches it. handleLaunchIntent
 * should run first, because it stores the main activity that later events are routed against.
 */
package gs.template.common.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

import mt.service.appsflyer.IDeeplinkService;

import tv.athena.annotation.MessageBinding;
import tv.athena.annotation.ServiceRegister;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;

/**
 * see {@link IDeeplinkService}: the main screen's launching link goes through
 * {@link DeeplinkIntentParser}; a link that arrives while the main screen runs comes as a
 * {@link HandleDeepLinkLaunchEvent} and is routed from that screen.
 */
@ServiceRegister
public class DeeplinkServiceImpl implements IDeeplinkService {
  private static final String TAG = "DeeplinkServiceImpl";

  /**
   * Weak so the service does not keep a destroyed activity alive. get() returns null before
   * handleLaunchIntent has run or after the activity is collected, and that null is passed on to
   * handleUri.
   */
  private WeakReference<Activity> mainActivity = new WeakReference<>(null);
  /**
   * Starts empty. It is overwritten only by a deep link intent's data or by a non-null event uri,
   * and it is never cleared.
   */
  private String payload = "";

  @Override
  public void init(Context context) {
    Sly.Companion.subscribe(this);
  }

  @Override
  public void handleLaunchIntent(Activity activity, Intent intent) {
    mainActivity = new WeakReference<>(activity);
    if (intent != null && DeeplinkIntentParser.getInstance().isDeeplinkIntent(intent)) {
      payload = intent.getData().toString();
    }
    // The intent goes to the parser even when it is null or is not a deep link; the parser decides
    // what to do with it.
    DeeplinkIntentParser.getInstance().handleIntent(activity, intent);
  }

  @Override
  public void setIsMainActivityCreated(boolean created) {
    DeferredDeeplinkState.getInstance().setIsMainActivityCreated(created);
  }

  @Override
  public String getPayload() {
    return payload;
  }

  @MessageBinding
  public void onHandleDeepLinkLaunchEvent(HandleDeepLinkLaunchEvent event) {
    Uri uri = event.getUri();
    Logger.i(TAG, "deep link while running: " + uri);
    if (uri != null) {
      // A null uri leaves the previous payload in place but is still passed to the parser.
      payload = uri.toString();
    }
    DeeplinkIntentParser.getInstance().handleUri(mainActivity.get(), uri, 0);
  }
}
