/*
 * Keeps the most recent share link in a static field and also persists it through CommonPref under
 * a fixed preference key.
 */
package gs.template.common.deeplink;

import tv.athena.util.pref.CommonPref;

public class DeeplinkCache {

  public @interface ShareLinkMarker {
  }

  private static String deeplinkUri = "";

  private static int cacheCount;

  private static int sVersionCode = -1;

  private static String shareLink = "";

  public static void saveShareLink(String link) {
    shareLink = link;
    CommonPref.instance().put("pref_key_cache_sharelink", link);
  }
}
