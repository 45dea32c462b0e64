/*
 * Part of the stand-in app server (see StandInServer): the music store - navigation types, paged tracks of a type
 * (type 0 = every track, the featured list; "key" narrows to name or singer), search, favourites (collect / uncollect, paged list; kept per server) and each track's beat config - computed from
 * data/music.json. Track files are served from data/files/music.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class MusicEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.get("/music/nav", req -> Envelope.ok(Envelope.map("list",
                s.data("music").getAsJsonObject().getAsJsonArray("nav"))));
        s.get("/music/list", req -> {
            int typeId = req.intParam(-1, "typeId", "id");
            String key = req.param("", "key").toLowerCase(Locale.ROOT);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : tracks(s)) {
                if ((typeId == 0 || t.get("typeId").getAsInt() == typeId) && matches(t, key)) {
                    all.add(t);
                }
            }
            return page(all, req, Envelope.map("typeId", typeId), "list");
        });
        s.get("/music/search", req -> {
            String key = req.param("", "keyword", "key", "text").toLowerCase(Locale.ROOT);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject t : tracks(s)) {
                if (!key.isEmpty() && matches(t, key)) {
                    all.add(t);
                }
            }
            return page(all, req, Envelope.map("keyword", key), "list");
        });
        s.any("/music/collect", req -> {
            long id = Long.parseLong(req.param("0", "musicId", "id"));
            int action = req.intParam(1, "action", "type");
            Set<Long> favs = favourites(s);
            synchronized (favs) {
                if (action == 1) {
                    favs.add(id);
                } else {
                    favs.remove(id);
                }
            }
            return Envelope.ok(Envelope.map("action", action, "musicId", id));
        });
        s.get("/music/favorites", req -> {
            Set<Long> favs = favourites(s);
            String key = req.param("", "key").toLowerCase(Locale.ROOT);
            List<JsonObject> all = new ArrayList<>();
            synchronized (favs) {
                for (JsonObject t : tracks(s)) {
                    if (favs.contains(t.get("id").getAsLong()) && matches(t, key)) {
                        t.addProperty("isCollected", 1);
                        all.add(t);
                    }
                }
            }
            return page(all, req, Envelope.map(), "musicList");
        });
        s.get("/music/beat/*", req -> {
            long id = Long.parseLong(req.path.substring("/music/beat/".length()));
            for (JsonObject t : tracks(s)) {
                if (t.get("id").getAsLong() == id) {
                    return Envelope.map("musicId", id, "beats", t.get("beats"));
                }
            }
            return StandInServer.Reply.status(404, Envelope.map("message", "no track " + id));
        });
    }

    private static Object page(List<JsonObject> all, StandInServer.Request req, java.util.Map<String, Object> data, String listKey) {
        int start = Paging.cursorStart(req.param("cursor"));
        int count = req.intParam(20, "count", "size");
        data.put(listKey, Paging.slice(all, start, count));
        data.put("isEnd", Paging.isEnd(all, start, count));
        data.put("nextCursor", Paging.nextCursor(all, start, count));
        return Envelope.ok(data);
    }

    /** The name or singer holds the (lower-case) key; an empty key matches every track. */
    private static boolean matches(JsonObject t, String key) {
        return t.get("name").getAsString().toLowerCase(Locale.ROOT).contains(key)
                || t.get("singer").getAsString().toLowerCase(Locale.ROOT).contains(key);
    }

    private static Set<Long> favourites(StandInServer s) {
        return s.state("music.favourites", LinkedHashSet::new);
    }

    private static List<JsonObject> tracks(StandInServer s) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.data("music").getAsJsonObject().getAsJsonArray("tracks")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }
}
