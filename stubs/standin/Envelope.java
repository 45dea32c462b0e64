/*
 * Part of the stand-in app server (see StandInServer): the {code, message, data} envelope the app's HttpResponse /
 * HttpResult / MaterialListScore beans read.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Envelope {
    private Envelope() {
    }

    public static Map<String, Object> ok(Object data) {
        return of(0, "success", data);
    }

    public static Map<String, Object> of(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    /** A small ordered map from alternating keys and values. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
