/*
 * Part of the stand-in app server (see StandInServer), added by helper "music": the upload of a local song
 * (gs.template.list.music.ui.VideoUploadApi.uploadAttachment). It replaces the app's upload server: the form carries
 * type and dataInfo (JSON: name, singer, musicDuration, fileName, content = the file in Base64); the song is decoded
 * and kept per server (state "music.uploads"), the answer tells its id, name and size.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class MusicUploadEndpoints implements Endpoints {

    @Override
    public void register(StandInServer s) {
        s.post("/upload/uploadAttachment", req -> {
            String dataInfo = req.param("dataInfo");
            if (dataInfo == null) {
                return Envelope.of(-1, "no dataInfo", null);
            }
            JsonObject info = new JsonParser().parse(dataInfo).getAsJsonObject();
            byte[] content = info.has("content") ? Base64.getDecoder().decode(info.get("content").getAsString()) : new byte[0];
            if (content.length == 0) {
                return Envelope.of(-2, "empty file", null);
            }
            List<Map<String, Object>> uploads = s.state("music.uploads", ArrayList::new);
            Map<String, Object> upload;
            synchronized (uploads) {
                upload = Envelope.map("id", uploads.size() + 1, "type", req.intParam(0, "type"),
                        "name", info.has("name") ? info.get("name").getAsString() : "", "size", content.length);
                uploads.add(upload);
            }
            return Envelope.ok(upload);
        });
    }
}
