package tv.athena.util.file

import java.io.File
import java.security.MessageDigest

/**
 * File operations on paths (and a few on File objects).
 */
object FileUtils {

    @JvmStatic
    fun isFileExist(path: String?): Boolean = path != null && File(path).exists()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = isFileExist(path)

    @JvmStatic
    fun fileExists(file: File?): Boolean = file != null && file.exists()

    /** Hex MD5 of the file's bytes, null when it cannot be read. */
    @JvmStatic
    fun getFileMd5(path: String): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        File(path).inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        null
    }

    /** Copies src over dst (making dst's folder); false when src cannot be read or dst written. */
    @JvmStatic
    fun copyFile(src: String, dst: String): Boolean = copyFile(File(src), File(dst))

    @JvmStatic
    fun copyFile(src: File, dst: File): Boolean = try {
        dst.parentFile?.mkdirs()
        src.copyTo(dst, true)
        true
    } catch (e: Exception) {
        false
    }

    /** Deletes the file (a folder with its content); true when nothing is left at the path. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    @JvmStatic
    fun createDir(path: String?): Boolean {
        if (path == null) return false
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Moves src to dst; false when it could not. */
    @JvmStatic
    fun renameFile(src: String, dst: String): Boolean = File(src).renameTo(File(dst))
}
