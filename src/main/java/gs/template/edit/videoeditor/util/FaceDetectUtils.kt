package gs.template.edit.videoeditor.util

import gs.template.util.FileUtil
import java.io.File

/**
 * The face detection settings an effect ships (a JSON file), as the text the filter takes.
 */
object FaceDetectUtils {
    @JvmStatic
    fun loadDetectionConfig(path: String): Any? {
        if (!File(path).isFile) {
            return null
        }
        val text = FileUtil.readFile(path)
        return if (text.isEmpty()) null else text
    }
}
