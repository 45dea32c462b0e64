/*
 * Classifies URIs as in-app deeplinks or as app/share links, sends accepted deeplinks to
 * NavigationRouter, and reports deferred opens to HiidoSDK. handleIntent falls back to the
 * deferred URI in DeferredDeeplinkState when the intent's data is not a deeplink. handleUri then
 * checks the URI and the activity, reports, posts any "tag" query value as a TimedTag, and
 * navigates. resumeShortShareLink rewrites query parameters that use short keys into long ones and
 * rebuilds the URL with buildUrl.
 */
package gs.template.common.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import gs.template.router.NavigationRouter;
import gs.template.util.StringUtil;
import gs.template.util.UrlStringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.athena.core.sly.Sly;
import tv.athena.klog.api.Logger;

public class DeeplinkIntentParser {

  /**
   * Created lazily on the first getInstance call, with no locking, and shared by every caller.
   */
  private static DeeplinkIntentParser instance;

  public static DeeplinkIntentParser getInstance() {
    if (instance == null) {
      instance = new DeeplinkIntentParser();
    }
    return instance;
  }

  public void handleIntent(Activity activity, Intent intent) {
    if (intent == null) {
      return;
    }

    // Stays 0 for a direct deeplink because only the deferred path sets a source, and
    // reportDeeplinkOpen skips source 0.
    int deferredFrom = 0;

    //如果为deeplink uri，则进行处理
    Uri uri = intent.getData();
    if (uri != null) {
      Logger.i("DeeplinkIntentParser", "deep link url = " + uri.toString());
    }

    //非deeplink uri时使用延迟的deeplink
    if (uri == null || !getInstance().isDeeplinkUri(uri)) {
      // The deferred URI may itself be null or not a deeplink, and the following check rejects
      // both.
      uri = DeferredDeeplinkState.getInstance().getDeferredUri();
      Logger.i("DeeplinkIntentParser", "handle defer deep link");
      deferredFrom = DeferredDeeplinkState.getInstance().getDeferredFrom();
    }

    if (uri == null || (!getInstance().isDeeplinkUri(uri) && !getInstance().isDeeplinkUri(uri))) {
      return;
    }

    handleUri(activity, uri, deferredFrom);
  }

  public void handleUri(Activity context, Uri uri, int deferredFrom) {
    if (uri == null) {
      return;
    }
    Logger.w("DeeplinkIntentParser", "uri = " + uri.toString());
    // handleUri is public, so it checks the deeplink rule itself instead of relying on
    // handleIntent.
    if (!getInstance().isDeeplinkUri(uri)) {
      return;
    }
    Logger.i("DeeplinkIntentParser", "handleUri:" + uri.toString());

    // Navigation needs a live activity, so a destroyed or finishing one drops the link before
    // anything is reported.
    if (context == null || context.isDestroyed() || context.isFinishing()) {
      Logger.i("DeeplinkIntentParser", "activity invalidate");
      return;
    }

    reportDeeplinkOpen(uri.toString(), deferredFrom);

    //处理tag参数
    final Map<String, String> deeplinkQuery = UrlStringUtils.urlrequest(uri.toString());
    if (deeplinkQuery != null && deeplinkQuery.size() > 0) {
      String tag = deeplinkQuery.get("tag");
      if (!StringUtil.isEmpty(tag)) {
        Logger.i("DeeplinkIntentParser", "find deeplink tag : " + tag);
        Sly.Companion.postMessage(new TimedTag(tag, 0L));
      }
    }

    NavigationRouter.INSTANCE.navigate(context, uri.toString());
  }

  /**
   * 是否为deeplink
   */
  public boolean isDeeplinkIntent(Intent intent) {
    if (intent != null && intent.getData() != null) {
      return isDeeplinkUri(intent.getData());
    } else {
      return false;
    }
  }

  public boolean isDeeplinkUri(Uri uri) {
    if (uri != null) {
      boolean isDeeplinkScheme = DeeplinkConstants.supportedSchemes.contains(uri.getScheme());
      isDeeplinkScheme = isDeeplinkScheme && DeeplinkConstants.isSupportedHost(uri);
      Logger.i("DeeplinkIntentParser", "isDeeplinkScheme = " + isDeeplinkScheme + " uri = " + uri);
      return isDeeplinkScheme;
    }
    return false;
  }

  public boolean isAppLinkIntent(Intent intent) {
    //处理applink
    if (intent != null && intent.getData() != null) {
      final Uri uri = intent.getData();
      String url;
      if (uri != null) {
        url = uri.toString();
        return isLinkSupported(url);
      }
    }
    return false;
  }

  public boolean isLinkSupported(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    Uri uri = Uri.parse(url);
    if (uri != null) {
      boolean isShareLink = DeeplinkConstants.shareScheme
          .equals(uri.getScheme())
          && DeeplinkConstants.shareHost.equals(uri.getHost());
      boolean isApplink = false;
      if (url.startsWith("http")) {
        if (uri.getHost() != null
            && (uri.getHost().contains(DeeplinkConstants.biugoAppLinkHost)
            || uri.getHost().contains(DeeplinkConstants.noizzAppLinkHost))) {
          Logger.i("DeeplinkIntentParser", "isApplink = " + url);
          isApplink = true;
        }
      }
      return isShareLink || isApplink;
    }
    return false;
  }

  //clickType: 1：recomVideoPreview 2:domake 3:interweb 4:record
  private void reportDeeplinkOpen(String url, int from) {
    // Reports only deferred opens, meaning from is not 0. key2 holds the action code, which stays
    // "99" for a missing or unknown action. key3 holds that action's id parameter, or empty. For
    // example, action=domake&bid=42 with from 1 sends key2 "2", key3 "42" and key4 "1". key5 with
    // googleAdId is added only when from is 2.
    Logger.i("DeeplinkIntentParser", "reportDeeplinkOpen");
    if (TextUtils.isEmpty(url)) {
      return;
    }

    if (from == 0) {
      Logger.i("DeeplinkIntentParser", "reportDeeplinkOpen from = 0 return");
      return;
    }

    Property stProperty = new Property();
    stProperty.putString("key1", url);
    String action = "99";
    String key = "";

    try {
      Map<String, String> map = UrlStringUtils.urlrequest(url);
      if (map != null && map.size() > 0) {
        String actionName = map.get("action");
        if ("recomVideoPreview".equals(actionName)) {
          key = map.containsKey("momentId") ? map.get("momentId") : "";
          action = "1";
        } else if ("interweb".equals(actionName)) {
          key = map.containsKey("targetUrl") ? map.get("targetUrl") : "";
          action = "3";
        } else if ("record".equals(actionName)) {
          key = map.containsKey("materialId") ? map.get("materialId") : "";
          action = "4";
        } else if ("domake".equals(actionName)) {
          key = map.containsKey("bid") ? map.get("bid") : "";
          action = "2";
        } else if ("toContentTab".equals(actionName)) {
          action = "5";
        } else if ("toMaterialTab".equals(actionName)) {
          action = "9";
        } else if ("materialChallenge".equals(actionName)) {
          key = map.containsKey("hashTag") ? map.get("hashTag") : "";
          action = "8";
        } else if ("musicChallenge".equals(actionName)) {
          key = map.containsKey("musicTagId") ? map.get("musicTagId") : "";
          action = "7";
        } else if ("clist".equals(actionName)) {
          key = map.containsKey("cid") ? map.get("cid") : "";
          action = "6";
        }
      }
    } catch (Exception e) {
      // A parse failure still sends the event, with the default action and an empty key.
      Logger.e("DeeplinkIntentParser", "reportDeeplinkOpen: " + e.getMessage());
    }
    stProperty.putString("key2", action);
    stProperty.putString("key3", key);
    stProperty.putString("key4", from + "");
    if (from == 2) {
      stProperty.putString("key5", GoogleDeeplinkManager.googleAdId);
    }

    Logger.i("DeeplinkIntentParser", "reportDeeplinkOpen 12201 0002");
    HiidoSDK.instance().reportTimesEvent(0L, "12201", "0002", stProperty);
  }

  public String resumeShortShareLink(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    try {
      List<String> removeKeys = new ArrayList<>();
      Map<String, String> map = new HashMap<>();
      Map<String, String> repuestMap = UrlStringUtils.urlrequest(url);
      for (Map.Entry<String, String> entry : repuestMap.entrySet()) {
        String key = entry.getKey();
        String val = entry.getValue();
        switch (key) {
          case "a":
            removeKeys.add(key);
            map.put("action", expandShortAction(val));
            break;
          case "rd":
            removeKeys.add(key);
            map.put("resId", val);
            break;
          case "vd":
            removeKeys.add(key);
            map.put("momentId", val);
            break;
          case "bd":
            removeKeys.add(key);
            map.put("biugoid", val);
            break;
          case "c":
            removeKeys.add(key);
            map.put("country", val);
            break;
          case "h":
            removeKeys.add(key);
            map.put("hashTag", val);
            break;
          case "md":
            removeKeys.add(key);
            map.put("musicTagId", val);
            break;
          case "pd":
            removeKeys.add(key);
            map.put("playid", val);
            break;
          default:
            break;
        }
      }

      // No short keys were found, so the string is returned as given, without trimming.
      if (removeKeys.size() == 0 && map.size() == 0) {
        return url;
      }

      for (int i = 0; i < removeKeys.size(); i++) {
        repuestMap.remove(removeKeys.get(i));
      }

      repuestMap.putAll(map);

      String params_url = null;
      url = url.trim();
      // split[0] is everything before the first '?', or the whole URL when it has none. A URL that
      // begins with '?' gives an empty base, which buildUrl turns into an empty result.
      String[] split = url.split("[?]");
      if (url.length() > 1 && split.length > 0 && split[0] != null) {
        params_url = split[0];
      }
      if (params_url != null) {
        url = buildUrl(params_url, repuestMap);
      }

      Log.i("DeeplinkIntentParser", "resume link: " + url);
      return url;
    } catch (Exception e) {
      Logger.error("DeeplinkIntentParser", "resumeShortShareLink error", e);
    }
    return url;
  }

  /**
   * Maps short action codes to full action names. Unknown codes pass through unchanged, and a null
   * code throws inside the caller's try.
   */
  private String expandShortAction(String key) {
    switch (key) {
      case "vp":
        return "recomVideoPreview";
      case "ma":
        return "materialChallenge";
      case "mu":
        return "musicChallenge";
      case "tm":
        return "toMainActivity";
      default:
        return key;
    }
  }

  /**
   * Appends '?' or '&', depending on whether the base already contains '?', then key=value pairs
   * joined by '&'. Values are URL-encoded as UTF-8 and keys are not. If encoding throws, for
   * example on a null value, the key and '=' are already written, so that pair keeps an empty
   * value.
   */
  private String buildUrl(String protocol, final Map<String, String> params) {
    if (TextUtils.isEmpty(protocol)) {
      return "";
    }

    if (null == params || params.isEmpty()) {
      return protocol;
    }

    final StringBuilder sb = new StringBuilder();

    if (!protocol.contains("?")) {
      sb.append(protocol);
      sb.append("?");
    } else {
      sb.append(protocol);
      sb.append("&");
    }

    int index = 0;
    for (final Map.Entry<String, String> entry : params.entrySet()) {
      // The index flag only suppresses the separator before the first pair.
      if (index == 0) {
        index++;
      } else {
        sb.append("&");
      }
      try {
        sb.append(entry.getKey());
        sb.append("=");
        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
      } catch (Exception ex) {
        Logger.e("DeeplinkIntentParser", ex.getMessage());
      }
    }

    return sb.toString();
  }
}
