package gs.template.edit.videoeditor.util

import android.content.Context
import java.io.File

/**
 * Folders of the editor.
 */
object VeFileUtils {
    /**
     * The app's external cache folder when there is one, else its internal cache folder.
     */
    @JvmStatic
    fun getDiskCacheDir(context: Context): File = context.externalCacheDir ?: context.cacheDir
}
