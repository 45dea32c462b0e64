package gs.template.util.retrofithttpclient

import android.util.Pair
import gs.template.util.http.download.DownloadMgr
import gs.template.util.log.MLog
import gs.template.util.retrofithttpclient.net.FileCallbackObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Downloads files for the app; the observer hears the result on the main thread.
 */
class RetrofitClient private constructor() {

    /**
     * Downloads url to path (a fresh copy); success gives (url, path). tag names the caller in
     * the log of the download.
     */
    fun download(tag: Int, url: String, path: String, observer: FileCallbackObserver<Pair<String, String>>) {
        MLog.info("RetrofitClient", "download tag=%d %s", tag, url)
        DownloadMgr.getIns().downloadWithProgress(url, path, true)
            .filter { it.mIsDone }
            .map { Pair(url, it.mFile.absolutePath) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    companion object {
        private val sInstance = RetrofitClient()

        @JvmStatic
        fun getInstance(): RetrofitClient = sInstance
    }
}
