/*
 * Part of the stand-in app server (see StandInServer): the template (material) endpoints - item by id,
 * recommendations, category tabs, paged category lists, search and font packages - computed from data/materials.json
 * and data/fonts.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class MaterialEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.get("/biugo-material/getBiuMaterialConfViewByBiIdForMj", req -> {
            JsonObject item = byId(s, req.param("biId"));
            return item == null ? Envelope.of(-1, "no material " + req.param("biId"), null) : Envelope.ok(item);
        });
        s.get("/biugo-material/getRecommendList", req -> {
            String cate = req.param("biCateType");
            String id = req.param("biId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject it : byScore(s)) {
                if (str(it, "biCateType").equals(cate) && !str(it, "biId").equals(id)) {
                    out.add(it);
                }
            }
            return Envelope.ok(Envelope.map("list", out));
        });
        s.get("/biugo-material/getRecommendListV2", req -> {
            JsonObject self = byId(s, req.param("biId"));
            String type = req.param(self == null ? "" : str(self, "type"), "type");
            String smallType = req.param(self == null ? "" : str(self, "smallType"), "smallType");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject it : byScore(s)) {
                if (!str(it, "biId").equals(req.param("biId")) && str(it, "type").equals(type)
                        && str(it, "smallType").equals(smallType)) {
                    out.add(it);
                }
            }
            return Envelope.ok(Envelope.map("list", Paging.slice(out, 0, req.intParam(30, "count"))));
        });
        s.get("/biugo-material/getMaterialTabView", req -> {
            JsonArray cats = s.data("materials").getAsJsonObject().getAsJsonArray("categories");
            String defType = cats.size() == 0 ? "" : str(cats.get(0).getAsJsonObject(), "type");
            for (JsonElement c : cats) {
                if (c.getAsJsonObject().get("defaultTab").getAsBoolean()) {
                    defType = str(c.getAsJsonObject(), "type");
                }
            }
            Object first = "1".equals(req.param("lite")) ? null
                    : materialPage(s, defType, 1, req.intParam(20, "num", "pageNum", "size"), null);
            return Envelope.ok(Envelope.map("categoryList", cats, "materialListView", first));
        });
        s.get("/biugo-material/getMaterialListV2", req -> Envelope.ok(materialPage(s, req.param("type"),
                req.intParam(1, "page"), req.intParam(20, "num", "pageNum", "size"), req.param(null, "nextPage", "cursor"))));
        s.get("/biugo-material/search", req -> search(s, req));
        s.get("/biugo-material/getFontUrlByIds", req -> {
            List<String> ids = Arrays.asList(req.param("", "fontIds", "ids").split(","));
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement f : s.data("fonts").getAsJsonObject().getAsJsonArray("fonts")) {
                if (ids.contains(str(f.getAsJsonObject(), "id"))) {
                    out.add(f);
                }
            }
            return Envelope.ok(Envelope.map("list", out));
        });
    }

    /** One page of a category, by cursor when one is given, else by page number (from 1). */
    static Object materialPage(StandInServer s, String type, int page, int size, String cursor) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject it : byScore(s)) {
            if (str(it, "biCateType").equals(type)) {
                all.add(it);
            }
        }
        int start = cursor != null ? Paging.cursorStart(cursor) : (Math.max(1, page) - 1) * size;
        return Envelope.map("list", Paging.slice(all, start, size), "totalCount", all.size(),
                "totalPageCount", Paging.pageCount(all.size(), size), "nextCursor", Paging.nextCursor(all, start, size),
                "activePositions", new ArrayList<>(), "collectionPositions", new ArrayList<>());
    }

    /** Templates whose name or a keyword holds the text (any case); users and videos have none here. */
    private static Object search(StandInServer s, StandInServer.Request req) {
        String text = req.param("", "text", "keyword", "key").trim().toLowerCase(Locale.ROOT);
        String type = req.param("all", "type");
        int count = req.intParam(20, "count");
        int start = Paging.cursorStart(req.param("cursor"));
        List<Object> hits = new ArrayList<>();
        if (!text.isEmpty() && (type.equals("all") || type.equals("material"))) {
            for (JsonObject it : byScore(s)) {
                List<String> matched = new ArrayList<>();
                for (JsonElement k : it.getAsJsonArray("keywords")) {
                    if (k.getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                        matched.add(k.getAsString());
                    }
                }
                if (!matched.isEmpty() || str(it, "biName").toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(Envelope.map("obj", it, "keywords", matched));
                }
            }
        }
        Object materials = Envelope.map("list", Paging.slice(hits, start, count),
                "cursor", Paging.nextCursor(hits, start, count), "isEnd", Paging.isEnd(hits, start, count));
        Object none = Envelope.map("list", new ArrayList<>(), "cursor", "", "isEnd", true);
        return Envelope.ok(Envelope.map("activeType", type, "materialResult", materials, "userResult", none,
                "videoResult", none));
    }

    static JsonObject byId(StandInServer s, String id) {
        for (JsonObject it : items(s)) {
            if (str(it, "biId").equals(id)) {
                return it;
            }
        }
        return null;
    }

    static List<JsonObject> byScore(StandInServer s) {
        List<JsonObject> all = items(s);
        all.sort(Comparator.comparingInt((JsonObject it) -> -it.get("score").getAsInt()));
        return all;
    }

    private static List<JsonObject> items(StandInServer s) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : s.data("materials").getAsJsonObject().getAsJsonArray("items")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
