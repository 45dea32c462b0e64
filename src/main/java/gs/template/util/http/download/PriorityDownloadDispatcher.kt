/*
 * Queues file downloads by priority and runs up to a configured number at once on a lazily created
 * thread pool, keeping the OkHttp client's request limit equal to that number. Subscribing to the
 * Observable from download() builds a Downloader and hands it to addDownloadTask, which either
 * starts it or parks it in the ready queue. Each started task ends in finishDownload, which frees
 * its slot, re-queues it if it was preempted, and promotes a ready task. Preemption happens when
 * the ready head's priority exceeds the running head's, and both queues are touched only while the
 * dispatcher's monitor is held.
 */
package gs.template.util.http.download

import android.text.TextUtils
import gs.template.util.http.OkhttpClientMgr
import gs.template.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.internal.Util
import tv.athena.klog.api.Logger
import java.util.PriorityQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 下载分发器
 */
class PriorityDownloadDispatcher(private var mMaxRunningTask: Int) : IDispatcher {

    private val mHttpClient: OkHttpClient = OkhttpClientMgr.getIns().getOkHttpClient(5)
    /**
     * The comparator is reversed, so the head is the downloader that orders greatest under
     * Downloader.compareTo.
     */
    private val mReadyDownloaders = PriorityQueue<Downloader>(8) { o1, o2 -> o2.compareTo(o1) }
    /**
     * Natural order puts the least-ordered running downloader at the head, the one preemption
     * targets. PriorityQueue rejects an initial capacity below 1, so the constructor needs
     * mMaxRunningTask of at least 1.
     */
    private val mRunningDownloaders = PriorityQueue<Downloader>(mMaxRunningTask) { o1, o2 -> o1.compareTo(o2) }
    private var executorService: ExecutorService? = null

    override fun setMaxDownloadCount(count: Int) {
        mMaxRunningTask = count
        MLog.info(TAG, "set Max Downloading Count: %s", mMaxRunningTask)
        // Starts at most one waiting task per call, because tryDownload breaks after its first
        // start.
        tryDownload()
        mHttpClient.dispatcher().maxRequests = mMaxRunningTask //联动下okhttpClient
    }

    /**
     * Runs after the property initializers above, so mHttpClient already exists here.
     */
    init {
        mHttpClient.dispatcher().maxRequests = mMaxRunningTask
        MLog.info(TAG, "init Max Downloading Count: %s", mMaxRunningTask)
    }

    override fun download(url: String, savePath: String, priority: Int): Observable<FileInfo> {
        // Nothing is validated or queued until subscription; an exception thrown inside create
        // reaches the subscriber through onError.
        return Observable.create(ObservableOnSubscribe {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                throw IllegalArgumentException("Url or savePath is Illegal!")
            }
            addDownloadTask(Downloader(url, savePath, it, priority))
        })
    }

    @Synchronized
    override fun changeDownloadTaskPriority(url: String, priority: Int) =
            when {
                // Short-circuits: the running queue is searched only when no ready task was
                // updated. The result is false if the url is missing or already has this priority.
                updateDownloadTaskPriority(url, priority, mReadyDownloaders)
                        || updateDownloadTaskPriority(url, priority, mRunningDownloaders) -> {
                    tryCancelLowerPriorityRunningTask()
                    true
                }
                else -> {
                    MLog.info(TAG, "Changed Priority Failed! Not Found Url: $url")
                    false
                }
            }

    private fun updateDownloadTaskPriority(url: String, priority: Int, queue: PriorityQueue<Downloader>): Boolean {
        var downloader: Downloader? = null
        // Keeps the last matching non-canceled task met in iteration order.
        for (queueIt in queue) {
            if (url == queueIt.url && !queueIt.isCanceled) {
                downloader = queueIt
            }
        }
        return downloader?.let {
            it.takeIf { it.getPriority() != priority }?.let { target ->
                queue.remove(target)
                MLog.info(TAG, "Update ${target.getSaveFile()} priority ${target.getPriority()} -> $priority")
                target.setPriority(priority)
                queue.add(target)
                true
            } ?: false
        } ?: false
    }

    //try cancel running task Inside.
    //resume job in finishDownload().
    private fun tryCancelLowerPriorityRunningTask() {
        val readyHead = mReadyDownloaders.peek()
        val runningHead = mRunningDownloaders.peek()
        MLog.info(TAG, "CancelLowerPriorityRunningTask: ${readyHead?.getPriority()} -> ${runningHead?.getPriority()}")
        // Example: a ready head with priority 5 and a running head with priority 2 cancel the
        // running one, which finishDownload later returns to the ready queue.
        if (readyHead != null && runningHead != null && runningHead.getPriority() < readyHead.getPriority()) {
            if (!runningHead.isCanceled) {
                runningHead.cancelInside()
                MLog.info(TAG, "Cancel Inside: $runningHead")
            }
        }
    }

    @Synchronized
    private fun addDownloadTask(downloader: Downloader) {
        // A duplicate url is only logged, so the new subscriber's emitter is never passed to a
        // Downloader.
        if (checkExistSameTask(downloader.url)) {
            Logger.w(TAG, "Warning! Task ${downloader.url} is Downloading, " +
                    "This request will be ignore! ")
            return
        }
        // A different url with the same target file fails the subscription instead of letting two
        // tasks write one file.
        if (checkExistSaveSameFileTask(downloader)) {
            throw IllegalArgumentException(" Difference Url but SaveFile is same, " +
                    "Path: ${downloader.getSaveFile().absolutePath}")
        }
        if (mRunningDownloaders.size < mMaxRunningTask) {
            performDownload(downloader)
            // Adding after submission still works, since finishDownload needs this lock and waits
            // until this method returns.
            mRunningDownloaders.add(downloader)
        } else {
            MLog.info(TAG, "Add waiting list! Task: ${downloader.getSaveFile().name}")
            mReadyDownloaders.add(downloader)
            tryCancelLowerPriorityRunningTask()
        }
    }

    @Synchronized
    private fun checkExistSameTask(url: String): Boolean {
        for (readyDownloader in mReadyDownloaders) {
            if (url == readyDownloader.url && !readyDownloader.isCanceled) {
                return true
            }
        }
        for (runningDownloader in mRunningDownloaders) {
            if (url == runningDownloader.url && !runningDownloader.isCanceled) {
                return true
            }
        }
        return false
    }

    private fun checkExistSaveSameFileTask(downloader: Downloader): Boolean {
        for (readyDownloader in mReadyDownloaders) {
            if (downloader.getSaveFile() == readyDownloader.getSaveFile()
                    && !readyDownloader.isCanceled) {
                return true
            }
        }
        for (runningDownloader in mRunningDownloaders) {
            if (downloader.getSaveFile() == runningDownloader.getSaveFile()
                    && !runningDownloader.isCanceled) {
                return true
            }
        }
        return false
    }

    @Synchronized
    private fun tryDownload() {
        while (mRunningDownloaders.size < mMaxRunningTask
                && !mReadyDownloaders.isEmpty()) {
            val nextDownloader = mReadyDownloaders.poll()
            // Canceled tasks are dropped here and the loop tries the next one.
            if (nextDownloader.isCanceled) {
                MLog.info(TAG, "Had been Canceled! url:${nextDownloader.getSaveFile().absolutePath}")
                continue
            }
            performDownload(nextDownloader)
            mRunningDownloaders.add(nextDownloader)
            break
        }
    }

    /**
     * 线程池
     */
    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            // Zero core threads, no thread limit, 60 second keep-alive and a SynchronousQueue:
            // each submit reuses an idle thread or creates a new one.
            executorService = ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS,
                    SynchronousQueue(), Util.threadFactory("Download Dispatcher", false))
        }
        return executorService!!
    }

    //Perform Download in cachedThreadPool.
    private fun performDownload(downloader: Downloader) {
        MLog.info(TAG, "Perform Download! Task: $downloader")
        // Clears a mark left by earlier preemption so a re-queued task starts unmarked.
        downloader.cancelInside = false
        executorService().submit {
            downloader.download()
            // Runs on the pool thread once download() returns, however it ended.
            finishDownload(downloader)
        }
    }

    companion object {
        const val TAG = "PriorityDownloadDispatcher"
    }

    @Synchronized
    private fun finishDownload(downloader: Downloader) {
        val remove = mRunningDownloaders.remove(downloader)
        if (downloader.cancelInside) {
            downloader.cancelInside = false
            // A task preempted by tryCancelLowerPriorityRunningTask waits again instead of being
            // dropped.
            mReadyDownloaders.add(downloader)
            MLog.info(TAG, "Canceled Downloader: $downloader, reAdd ready Queue")
        } else {
            MLog.info(TAG, "Finish Download: ${downloader.getSaveFile().name} Remove $remove")
        }
        tryDownload()
        // Re-checks preemption, because the promoted task may still rank below the new ready head.
        tryCancelLowerPriorityRunningTask()
    }

}
