package gs.template.util.http.download

import io.reactivex.Observable
import java.io.File

/**
 * Downloads a url into a file and reports the progress (see Downloader).
 */
class DownloadMgr private constructor() {

    /**
     * Emits FileInfo with the progress and, last, with mIsDone = true; errors are DownloadException.
     * Unless overwrite, a file already at path counts as downloaded and is emitted done at once.
     * Disposing stops the download.
     */
    @JvmOverloads
    fun downloadWithProgress(url: String, path: String, overwrite: Boolean = false): Observable<FileInfo> {
        return Observable.create { emitter ->
            val file = File(path)
            if (!overwrite && file.exists()) {
                emitter.onNext(FileInfo(file, 100, true, url))
                emitter.onComplete()
            } else {
                Downloader(url, path, emitter, 0).download()
            }
        }
    }

    companion object {
        private val sInstance = DownloadMgr()

        @JvmStatic
        fun getIns(): DownloadMgr = sInstance
    }
}
