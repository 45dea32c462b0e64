/*
 * Turns each logger and configuration call into a pooled BundleMessage whose what is a command
 * code (1 start, 2 flush, 4 level, 5 max size, 6 console, 7 log line) and queues it. post adds to
 * the queue that WriteLogThread was given, then signals the condition it shares through
 * LockHolder. Messages are queued in call order, so start must be posted before the lines meant
 * for the file.
 */
package tv.athena.klog.hide.writer

import android.os.Looper
import android.os.Process
import android.util.Log
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.withLock
import tv.athena.klog.api.IKLogFlush
import tv.athena.klog.hide.util.BundleMessage

/**
 * Queues each log command as a BundleMessage for the WriteLogThread, which hands it to FileLog.
 * Nothing is queued before init() has started the thread.
 */
object LogWriter {

    /**
     * Shared with the writer thread; ConcurrentLinkedQueue lets any calling thread add without
     * holding the lock.
     */
    private val mQueue = ConcurrentLinkedQueue<BundleMessage>()

    /**
     * Stays null until init(); post and write check it to drop messages sent before then.
     */
    private var mThread: WriteLogThread? = null

    @Synchronized
    fun init() {
        // @Synchronized together with this null check means repeated init calls start only one
        // thread; it is a daemon, so it does not keep the process alive.
        if (mThread == null) {
            mThread = WriteLogThread(mQueue).apply {
                name = "KLogWriter"
                isDaemon = true
                start()
            }
        }
    }

    private fun post(msg: BundleMessage) {
        if (mThread == null) {
            // Recycled rather than queued, so any command sent before init(), a start or a level
            // setting included, is lost and not replayed later.
            msg.recycleUnchecked()
            return
        }
        mQueue.add(msg)
        // signal may only be called while holding the lock; the add comes first, so a woken thread
        // finds the message.
        LockHolder.lock.withLock { LockHolder.condition.signal() }
    }

    fun setLogLevel(level: Int) = post(BundleMessage.obtain().apply { what = 4; this.level = level })

    fun setMaxSize(maxSize: Int) = post(BundleMessage.obtain().apply { what = 5; size = maxSize })

    fun useConsoleLog(use: Boolean) = post(BundleMessage.obtain().apply { what = 6; this.use = use })

    fun start(logDir: String, mmapDir: String, namePrefix: String, level: Int, publicKey: String) =
        post(BundleMessage.obtain().apply {
            what = 1
            this.logDir = logDir
            this.mmapDir = mmapDir
            this.namePrefix = namePrefix
            this.level = level
            this.publicKey = publicKey
        })

    fun flush(callback: IKLogFlush?) = post(BundleMessage.obtain().apply { what = 2; flushCallback = callback })

    fun writeVerbose(tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) =
        write(Log.VERBOSE, tag, fileName, funcName, line, tid, msg)

    fun writeDebug(tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) =
        write(Log.DEBUG, tag, fileName, funcName, line, tid, msg)

    fun writeInfo(tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) =
        write(Log.INFO, tag, fileName, funcName, line, tid, msg)

    fun writeWarn(tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) =
        write(Log.WARN, tag, fileName, funcName, line, tid, msg)

    fun writeError(tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) =
        write(Log.ERROR, tag, fileName, funcName, line, tid, msg)

    private fun write(level: Int, tag: String, fileName: String, funcName: String, line: Int, tid: Long, msg: String) {
        // Checked before obtain, so no message is taken from the pool when the writer has not
        // started; post checks again.
        if (mThread == null) return
        post(BundleMessage.obtain().apply {
            what = 7
            this.level = level
            this.tag = tag
            this.fileName = fileName
            this.funcName = funcName
            this.line = line
            this.pid = Process.myPid()
            // The main thread's id travels with each line so FileLog can mark lines written from
            // it with a star.
            this.mid = Looper.getMainLooper().thread.id
            this.tid = tid
            this.msg = msg
        })
    }
}
