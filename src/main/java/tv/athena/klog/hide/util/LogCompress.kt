/*
 * Compresses a log file or a whole directory into a zip archive placed beside it. The archive is
 * written under a .tmp name and only renamed to .zip after the stream has been closed. compress
 * derives both names and drives the flow. compressFile owns the output stream and removes the temp
 * file on failure. compressEntry walks directories recursively, writing one entry per file.
 * renameZip then swaps the temp file in place of any older zip.
 */
package tv.athena.klog.hide.util

import tv.athena.klog.api.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 日志压缩
 */
object LogCompress {
    /**
     * 压缩文件
     */
    fun compress(srcFile: File) {
        val fileName = srcFile.name
        val filePath = srcFile.parent
        // The base name runs up to the first dot, so "main.1.log" gives "main.tmp" and later
        // "main.zip"; a name with no dot makes substring throw.
        val zipPath = filePath + File.separator + fileName.substring(0, fileName.indexOf(".")) + ".tmp"
        compressFile(null, srcFile, zipPath)

        val tmpFile: File = File(zipPath)
        val dstFile: File = File(filePath + File.separator + fileName.substring(0, fileName.indexOf(".")) + ".zip")

        renameZip(tmpFile, dstFile)
    }

    /**
     * 压缩文件
     *
     * @param zos 压缩输出流
     * @param srcFile 需要压缩的数据
     * @param zipPath 压缩文件路径
     */
    private fun compressFile(zos: ZipOutputStream?, srcFile: File, zipPath: String) {
        var zos2 = zos
        val zipFile = File(zipPath)
        // With a null stream a new one is opened on the temp path; compress always passes null.
        zos2 = (zos2 ?: ZipOutputStream(FileOutputStream(zipFile)))
        var failed = false
        try {
            compressEntry(srcFile, zos2, srcFile.getName())
        } catch (e: Exception) {
            // Marking failure makes the finally block delete the partial temp file, so renameZip
            // finds nothing and leaves an existing zip untouched.
            failed = true
            Logger.e(
                "LogCompress",
                "compressFile",
                e,
            )
        } finally {
            zos2.flush()
            zos2.close()
            if (failed) {
                zipFile.delete()
            }
        }
    }

    /**
     * 压缩文件或目录
     *
     * @param srcFile 待压缩文件
     * @param zos ZipOutputStream
     * @param entryName 压缩包内文件名称
     */
    private fun compressEntry(srcFile: File, zos: ZipOutputStream, entryName: String) {
        if (srcFile.isFile()) {
            val zipEntry = ZipEntry(entryName)
            zos.putNextEntry(zipEntry)

            val bufferedInputStream = BufferedInputStream(FileInputStream(srcFile))
            try {
                val buffer = ByteArray(1024)
                var len = -1
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((bufferedInputStream.read(buffer, 0, buffer.size).also { len = it }) != -1) {
                    zos.write(buffer, 0, len)
                }
            } finally {
                bufferedInputStream.close()
            }
            zos.closeEntry()
        } else {
            val fileList: Array<File>? = srcFile.listFiles()
            if (fileList == null || fileList.size <= 0) {
                // An empty or unlistable directory still gets an entry whose name ends with the
                // separator, so it appears in the archive.
                zos.putNextEntry(ZipEntry(entryName + File.separator))
                zos.closeEntry()
            } else {
                for (f in fileList) {
                    // Child entry names nest under the parent's name, so file a.txt inside logs
                    // becomes logs/a.txt.
                    compressEntry(f, zos, entryName + File.separator + f.getName())
                }
            }
        }
    }

    /**
     * 重命名zip文件
     *
     * @param   srcZip  待命名zip文件
     * @param   dstZip  目标zip文件
     */
    private fun renameZip(srcZip: File, dstZip: File) {
        if (srcZip.exists()) {
            // 已经存在则删除
            if (dstZip.exists()) {
                // The old zip is removed first so the rename has a free target.
                dstZip.delete()
            }
            // 重命名
            srcZip.renameTo(dstZip)
        }
    }
}
