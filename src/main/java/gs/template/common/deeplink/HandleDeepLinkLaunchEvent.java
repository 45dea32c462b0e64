package gs.template.common.deeplink;

import android.net.Uri;

/**
 * Event: a deep link opened while the main screen runs; the deep link service routes it.
 */
public class HandleDeepLinkLaunchEvent {
  private final Uri uri;

  public HandleDeepLinkLaunchEvent(Uri uri) {
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
