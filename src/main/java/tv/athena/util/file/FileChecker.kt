package tv.athena.util.file

import java.io.File

/**
 * Checks on paths.
 */
object FileChecker {

    /** True when the path is a writable folder (made when missing). */
    @JvmStatic
    fun isValidDir(path: String): Boolean {
        val dir = File(path)
        return (dir.isDirectory || dir.mkdirs()) && dir.canWrite()
    }
}
