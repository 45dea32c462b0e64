package gs.template.edit.videoeditor.util

import gs.template.edit.videoeditor.bean.VideoEditBean
import gs.template.util.FileUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Reads and adjusts the description files of an effect (JSON): uiinfo.conf names the kind of
 * video the effect plays ("videoType": MERGED_VIDEO or VIDEO_LIST) and its videos ("videoList",
 * items with "videoPath"); an effect file lists its images ("images", items with "width") and its
 * length ("duration", ms).
 */
object EffectImageUtil {

    class VideoItem(var videoPath: String?)

    class ImageInfo(val width: Int)

    private fun read(path: String): JSONObject? {
        if (!File(path).isFile) {
            return null
        }
        return try {
            JSONObject(FileUtil.readFile(path))
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun parseVideoType(uiInfoPath: String): VideoEditBean.VideoType? {
        val type = read(uiInfoPath)?.optString("videoType") ?: return null
        return VideoEditBean.VideoType.values().firstOrNull { it.name == type }
    }

    @JvmStatic
    fun parseVideoList(uiInfoPath: String): List<VideoItem>? {
        val array: JSONArray = read(uiInfoPath)?.optJSONArray("videoList") ?: return null
        return (0 until array.length()).map { VideoItem(array.optJSONObject(it)?.optString("videoPath")) }
    }

    @JvmStatic
    fun parseImageList(effectPath: String): List<ImageInfo> {
        val array: JSONArray = read(effectPath)?.optJSONArray("images") ?: return emptyList()
        return (0 until array.length()).map { ImageInfo(array.optJSONObject(it)?.optInt("width") ?: 0) }
    }

    /**
     * Sets the effect's length to duration (ms) and its key frame file; false when the effect
     * cannot be read or written.
     */
    @JvmStatic
    fun adjustEffect(effectPath: String, keyFramePath: String, duration: Int): Boolean {
        val json = read(effectPath) ?: return false
        json.put("duration", duration)
        json.put("keyFrame", keyFramePath)
        return try {
            File(effectPath).writeText(json.toString())
            true
        } catch (e: Exception) {
            false
        }
    }
}
