package gs.template.list.materialresources

import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.materialresources.util.MaterialResourceUtil
import gs.template.util.http.download.DownloadMgr
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The resources of one material: its package (zip) is downloaded to the material's
 * resourcePath() and unpacked into resourceDir, the folder the editor works in.
 */
class MaterialResourceProvider(private val item: MaterialItem, private val resourceDir: String) {

    private val disposables = CompositeDisposable()

    /**
     * True while the package is not downloaded.
     */
    fun needToFetch(): Boolean = !File(item.resourcePath()).isFile

    /**
     * Downloads the package, emitting the progress in percent (on the main thread).
     */
    fun downloadResources(): Observable<Int> {
        val url = MaterialResourceUtil.removeSizeFromUrl(item.resourceURL())
        return DownloadMgr.getIns().downloadWithProgress(url, item.resourcePath(), true)
            .map { it.mProgress }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
    }

    /**
     * Unpacks the downloaded package into the resource folder (completes on the main thread).
     */
    fun prepareResources(): Completable {
        return MaterialResourceUtil.unzipResource(item.resourceURL(), item.resourcePath(), resourceDir, item)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .ignoreElements()
    }

    fun cancel() {
        disposables.clear()
    }
}
