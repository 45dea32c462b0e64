package com.elbelix.template

import gs.template.util.FileUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Reads a material's uiinfo.conf (JSON): the kind of video it plays ("videoType"), the filter
 * parameters that get one random value ("randomFilterParams"), its transitions ("transitionList",
 * items with "name"), videos ("videoList", items with "path", "audioEnable", "loop"), music tracks
 * ("musicList", items with "name", "loop") and face detection files ("faceDetectFile",
 * "faceDetectFiles"). A value the file lacks (or an unreadable file) is null, an empty list or "".
 */
class UIInfoParser(path: String) {

    enum class VideoType {
        TRANSITION_VIDEO, MERGED_VIDEO, VIDEO_LIST
    }

    class Value<T>(val value: T)

    class TransitionItem(val name: String)

    class VideoItem(val path: String, val audioEnable: Boolean, val loop: Boolean)

    class MusicItem(val name: String, val loop: Boolean)

    val videoType: Value<VideoType?>
    val randomFilterParams: Value<ArrayList<String>>
    val transitionList: Value<ArrayList<TransitionItem>?>
    val videoList: Value<ArrayList<VideoItem>?>
    val musicList: Value<ArrayList<MusicItem>?>
    val faceDetectFiles: Value<ArrayList<String>?>
    val faceDetectFile: String

    init {
        val json = try {
            if (File(path).isFile) JSONObject(FileUtil.readFile(path)) else JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
        val type = json.optString("videoType")
        videoType = Value(VideoType.values().firstOrNull { it.name == type })
        randomFilterParams = Value(strings(json.optJSONArray("randomFilterParams")) ?: arrayListOf())
        transitionList = Value(objects(json.optJSONArray("transitionList")) { TransitionItem(it.optString("name")) })
        videoList = Value(objects(json.optJSONArray("videoList")) {
            VideoItem(it.optString("path"), it.optBoolean("audioEnable"), it.optBoolean("loop"))
        })
        musicList = Value(objects(json.optJSONArray("musicList")) { MusicItem(it.optString("name"), it.optBoolean("loop")) })
        faceDetectFiles = Value(strings(json.optJSONArray("faceDetectFiles")))
        faceDetectFile = json.optString("faceDetectFile")
    }

    private fun strings(array: JSONArray?): ArrayList<String>? {
        array ?: return null
        return (0 until array.length()).mapTo(ArrayList()) { array.optString(it) }
    }

    private fun <T : Any> objects(array: JSONArray?, make: (JSONObject) -> T): ArrayList<T>? {
        array ?: return null
        return (0 until array.length()).mapNotNullTo(ArrayList()) { array.optJSONObject(it)?.let(make) }
    }
}
