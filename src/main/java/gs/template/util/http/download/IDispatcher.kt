package gs.template.util.http.download

import io.reactivex.Observable

/**
 * Runs downloads a few at a time, higher priorities first.
 */
interface IDispatcher {

    fun setMaxDownloadCount(count: Int)

    /**
     * Downloads url to savePath; emits the progress and, last, the finished file.
     */
    fun download(url: String, savePath: String, priority: Int): Observable<FileInfo>

    /**
     * false when no task for the url waits or runs.
     */
    fun changeDownloadTaskPriority(url: String, priority: Int): Boolean
}
