package gs.template.edit.videoeditor.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of an effect played one after another with transitions: each video (file relative to
 * the material folder) and the transition into the next.
 */
public class VideoTransitionBean implements Serializable {

    public static class VideoItem implements Serializable {
        public String filePath;
        public String transition;
    }

    public final List<VideoItem> videos = new ArrayList<>();

    public void clear() {
        videos.clear();
    }

    /**
     * The compositor description of the videos under folder: {"videos":[{"path":..., "transition":...}]}.
     */
    public String getCompositorJson(String folder) {
        JSONArray array = new JSONArray();
        try {
            for (VideoItem item : videos) {
                JSONObject json = new JSONObject();
                json.put("path", (folder == null ? "" : folder) + item.filePath);
                if (item.transition != null) {
                    json.put("transition", item.transition);
                }
                array.put(json);
            }
            return new JSONObject().put("videos", array).toString();
        } catch (Exception e) {
            return "{\"videos\":[]}";
        }
    }
}
