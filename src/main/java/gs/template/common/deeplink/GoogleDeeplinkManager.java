package gs.template.common.deeplink;

/**
 * Deep links deferred through Google Play install attribution: the advertising id sent with their
 * open report.
 */
public class GoogleDeeplinkManager {
  public static String googleAdId = "";
}
