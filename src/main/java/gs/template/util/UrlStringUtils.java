package gs.template.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters of a url as a map (values decoded: callers rebuild urls with URLEncoder, pass url values on).
 */
public class UrlStringUtils {

    /**
     * "a://b/c?x=1&y=2" gives {x=1, y=2}; a url without query gives an empty map.
     */
    public static Map<String, String> urlrequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = java.net.URLDecoder.decode(value);
                } catch (IllegalArgumentException e) {
                    // malformed escape: keep the raw value
                }
                params.put(pair.substring(0, eq), value);
            } else if (pair.length() > 0) {
                params.put(pair, "");
            }
        }
        return params;
    }

    public static Map<String, String> getUrlParams(String url) {
        return urlrequest(url);
    }
}
