/*
 * Runs a logging worker thread that drains a shared queue of BundleMessage objects and replays
 * each one as a FileLog call. Producers and this thread share LockHolder.lock and
 * LockHolder.condition. When the queue is empty the thread waits on that condition until it is
 * signalled. Each message is then dispatched by its what code and recycled. The whole dispatch,
 * file writes included, runs while the lock is held.
 */
package tv.athena.klog.hide.writer

import android.os.Process
import android.util.Log
import java.util.Queue
import kotlin.concurrent.withLock
import tv.athena.klog.hide.util.BundleMessage
import tv.athena.util.kotlin.logTag

internal class WriteLogThread(
    private val mQueue: Queue<BundleMessage>,
) : Thread() {

    private val TAG = "WriteLogThread"

    override fun run() {
        // Raises this thread's priority so queued log work is not starved by background threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)

        while (true) {
            try {
                while (true) {
                    LockHolder.lock.withLock {
                        try {
                            // wait until a message has been queued
                            if (mQueue.isEmpty()) {
                                // await releases the lock while waiting, so producers can enqueue
                                // and signal. The check is an if, not a loop, so a wakeup can
                                // still find the queue empty.
                                LockHolder.condition.await()
                            }
                            // poll returns null on an empty queue, and then nothing is dispatched
                            // for this pass.
                            mQueue.poll()?.let {
                                handleMessage(it)
                            }
                        } catch (e: Exception) {
                            // A failure in one message is only logged, so the loop goes on to the
                            // next message.
                            Log.w(TAG, e.message ?: "")
                        }
                    }
                }
            } catch (e: Exception) {
                Log.i(logTag(this), "handleMessage exception:" + e.message)
            }
        }
    }

    fun handleMessage(msg: BundleMessage?) {
        when (msg?.what) {
            4 -> {
                FileLog.level(msg.level)
            }
            1 -> {
                FileLog.open(msg.logDir, msg.publicKey, msg.namePrefix, msg.level, 0, msg.mmapDir)
            }
            3 -> {
                FileLog.close()
            }
            7 -> {
                FileLog.logWrite(
                    msg.level, msg.tag, msg.fileName,
                    msg.funcName, msg.line, msg.pid, msg.mid, msg.tid, msg.msg
                )
            }

            5 -> {
                FileLog.fileMaxSize(msg.size)
            }

            6 -> {
                FileLog.useConsoleLog(msg.use)
            }

            2 -> {
                FileLog.flush(true)
                msg.flushCallback?.onFlush(true)
            }
        }

        // Recycles every non-null message after dispatch, unknown codes included, so the message
        // must not be used after this call.
        msg?.recycleUnchecked()

    }
}
