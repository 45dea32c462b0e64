package tv.athena.util

import android.content.Context
import java.io.File

/**
 * The app's folders.
 */
object PathProvider {

    /** Root of the app's cache files. */
    @JvmStatic
    fun getCacheRootFile(context: Context): File = context.cacheDir

    /** The folder for cached files (the same root). */
    @JvmStatic
    fun getCacheDirectory(context: Context): File = getCacheRootFile(context)

    /** The app's private data folder. */
    @JvmStatic
    fun getDataDir(context: Context): File = File(context.applicationInfo.dataDir)
}
