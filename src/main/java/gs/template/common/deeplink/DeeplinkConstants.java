/*
 * Static values used to classify links: deeplinks need a scheme from supportedSchemes, share links
 * need shareScheme with shareHost, and app links are matched by host substring.
 */
package gs.template.common.deeplink;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class DeeplinkConstants {

  //biugo scheme
  public static List<String> supportedSchemes = Arrays.asList("biugolite", "biugo", "lite");
  public static String HOST = "jump";
  public static String playStoreHost = "play.google.com";

  // 分享时的scheme
  public static String shareScheme = "biugoshare";
  public static String shareHost = "jump";

  public static String biugoAppLinkHost = "biugoing.com";
  public static String noizzAppLinkHost = "noizz.app";

  /**
   * 短链host
   */
  public static String shortLinkPattern = "^((http://)|(https://))?(b|n|i|u|t)\\.noizz\\.app";

  /**
   * A null host gives false because equals is called on the constants. Only "jump" or
   * play.google.com pass.
   */
  public static boolean isSupportedHost(Uri uri) {
    String host = uri.getHost();
    return HOST.equals(host) || playStoreHost.equals(host);
  }
}
