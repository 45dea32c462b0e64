/*
 * Part of the stand-in app server (see StandInServer): the remote-config server. Each bss code has a version and a
 * key-value map (start: data/config.json); every change made through put() raises the version. A request (JSON body,
 * form or query: bssCode, bssVersion, bssMode, extendInfo...) gets the whole current map of its bss code.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigEndpoints implements Endpoints {

    /** The config state of one bss code. */
    private static final class Bss {
        long version;
        final Map<String, String> configs = new LinkedHashMap<>();
        final java.util.List<String> deletes = new ArrayList<>();
    }

    @Override
    public void register(StandInServer s) {
        s.any("/configs/mob", req -> {
            JsonElement body = "POST".equals(req.method) && req.header("Content-Type") != null
                    && req.header("Content-Type").contains("json") ? req.json() : null;
            JsonObject p = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            String bssCode = p.has("bssCode") ? p.get("bssCode").getAsString() : req.param("", "bssCode");
            String mode = p.has("bssMode") ? p.get("bssMode").getAsString() : req.param("all", "bssMode");
            Bss bss = table(s).get(bssCode);
            if (bss == null) {
                return Envelope.map("result", 1, "bssCode", bssCode, "bssMode", mode, "bssVersion", 0,
                        "configs", new LinkedHashMap<>(), "deletes", new ArrayList<>(), "extendInfo", "");
            }
            synchronized (bss) {
                return Envelope.map("result", 0, "bssCode", bssCode, "bssMode", mode, "bssVersion", bss.version,
                        "configs", new LinkedHashMap<>(bss.configs), "deletes", new ArrayList<>(bss.deletes),
                        "extendInfo", p.has("extendInfo") ? p.get("extendInfo").toString() : req.param("", "extendInfo"));
            }
        });
    }

    /** Sets (value != null) or deletes (null) one key of a bss code on this server; the version goes up by one. */
    public static void put(StandInServer s, String bssCode, String key, String value) {
        Bss bss = table(s).computeIfAbsent(bssCode, k -> new Bss());
        synchronized (bss) {
            if (value == null) {
                bss.configs.remove(key);
                bss.deletes.add(key);
            } else {
                bss.configs.put(key, value);
                bss.deletes.remove(key);
            }
            bss.version++;
        }
    }

    private static Map<String, Bss> table(StandInServer s) {
        return s.state("config", () -> {
            Map<String, Bss> t = new java.util.concurrent.ConcurrentHashMap<>();
            for (Map.Entry<String, JsonElement> e : s.data("config").getAsJsonObject().entrySet()) {
                Bss b = new Bss();
                b.version = e.getValue().getAsJsonObject().get("version").getAsLong();
                for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().getAsJsonObject("configs").entrySet()) {
                    b.configs.put(c.getKey(), c.getValue().getAsString());
                }
                t.put(e.getKey(), b);
            }
            return t;
        });
    }
}
