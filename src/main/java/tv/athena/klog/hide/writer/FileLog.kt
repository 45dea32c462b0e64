package tv.athena.klog.hide.writer

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes log lines to `<logDir>/<prefix>.log` (and to logcat when console output is on). Runs only on
 * the WriteLogThread. A file that reaches the max size (bytes; 0 = no limit) is renamed to
 * `<prefix>_<time>.log` and a new one begun. The lines are plain text: the public key and the mmap
 * folder are not used.
 */
internal object FileLog {

    private var minLevel = 0
    private var maxSize = 0
    private var console = false
    private var file: File? = null
    private var writer: Writer? = null
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val levelNames = "??VDIWEA"

    fun level(level: Int) {
        minLevel = level
    }

    fun fileMaxSize(size: Int) {
        maxSize = size
    }

    fun useConsoleLog(use: Boolean) {
        console = use
    }

    fun open(logDir: String, publicKey: String, prefix: String, level: Int, mode: Int, mmapDir: String) {
        close()
        minLevel = level
        File(logDir).mkdirs()
        file = File(logDir, "$prefix.log")
        writer = FileWriter(file, true).buffered()
    }

    fun close() {
        writer?.close()
        writer = null
    }

    fun flush(sync: Boolean) {
        writer?.flush()
    }

    fun logWrite(level: Int, tag: String, fileName: String, funcName: String, line: Int, pid: Int, mid: Long, tid: Long, msg: String) {
        if (level < minLevel) return
        if (console) Log.println(level, tag, msg)
        val out = writer ?: return
        val name = levelNames.getOrElse(level) { '?' }
        val thread = if (tid == mid) "$tid*" else "$tid"
        out.write("${timeFormat.format(Date())} $pid-$thread $name/$tag: $msg\n")
        val f = file!!
        if (maxSize > 0) {
            out.flush()
            if (f.length() >= maxSize) {
                close()
                f.renameTo(File(f.parentFile, "${f.nameWithoutExtension}_${System.currentTimeMillis()}.log"))
                writer = FileWriter(f, true).buffered()
            }
        }
    }
}
