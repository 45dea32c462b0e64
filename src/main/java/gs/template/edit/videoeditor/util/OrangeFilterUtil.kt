package gs.template.edit.videoeditor.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * The JSON messages an OrangeFilter effect is started with: its video, music and special
 * resources, and the face detection files, as paths under the effect folder.
 */
object OrangeFilterUtil {

    @JvmStatic
    fun getOrangeFilterJson(videoPath: String, musicList: List<String>, specialList: List<String>): String {
        return JSONObject()
            .put("video", videoPath)
            .put("music", JSONArray(musicList))
            .put("special", JSONArray(specialList))
            .toString()
    }

    @JvmStatic
    fun getInit(folder: String, resources: List<String>, faceDetectFiles: Any?): Any {
        val json = JSONObject().put("folder", folder).put("resources", JSONArray(resources.map { folder + it }))
        if (faceDetectFiles is Collection<*>) {
            json.put("faceDetect", JSONArray(faceDetectFiles.map { folder + it }))
        }
        return json.toString()
    }
}
