/*
 * Part of the stand-in app server (see StandInServer): play info by play id (the extension resources an effect
 * template downloads), from data/playinfo.json.
 */
package standin;

import com.google.gson.JsonElement;

public final class PlayInfoEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.get("/play/getPlayInfo", req -> {
            JsonElement info = s.data("playinfo").getAsJsonObject().get(req.param("", "playId"));
            return info == null ? Envelope.of(-1, "no play info " + req.param("playId"), null) : Envelope.ok(info);
        });
    }
}
