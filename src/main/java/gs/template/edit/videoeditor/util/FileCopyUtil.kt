package gs.template.edit.videoeditor.util

import java.io.File
import java.io.IOException

/**
 * Copies files for the editor's inputs.
 */
object FileCopyUtil {
    /**
     * Copies source to target (folders made, an old target replaced).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(source: File, target: File) {
        if (!source.isFile) {
            throw java.io.FileNotFoundException(source.path)
        }
        target.parentFile?.mkdirs()
        source.copyTo(target, overwrite = true)
    }
}
