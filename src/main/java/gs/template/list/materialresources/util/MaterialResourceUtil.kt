package gs.template.list.materialresources.util

import android.net.Uri
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.FileUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * URLs of material packages, which may carry the video size as query (width, height), and their
 * unpacking.
 */
object MaterialResourceUtil {

    /**
     * Height / width of the video the URL names, 0 when it names none.
     */
    @JvmStatic
    fun parseVideoRatio(url: String?): Float {
        if (url.isNullOrEmpty()) {
            return 0f
        }
        val uri = Uri.parse(url)
        val width = uri.getQueryParameter("width")?.toFloatOrNull() ?: return 0f
        val height = uri.getQueryParameter("height")?.toFloatOrNull() ?: return 0f
        return if (width > 0) height / width else 0f
    }

    @JvmStatic
    fun removeSizeFromUrl(url: String?): String {
        if (url.isNullOrEmpty()) {
            return ""
        }
        val uri = Uri.parse(url)
        if (uri.getQueryParameter("width") == null && uri.getQueryParameter("height") == null) {
            return url
        }
        val builder = uri.buildUpon().clearQuery()
        for (name in uri.queryParameterNames) {
            if (name != "width" && name != "height") {
                for (value in uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value)
                }
            }
        }
        return builder.build().toString()
    }

    /**
     * The file name of the URL's last path segment (query left out).
     */
    @JvmStatic
    fun videoFileNameFromUrl(url: String?): String {
        if (url.isNullOrEmpty()) {
            return ""
        }
        return Uri.parse(url).lastPathSegment ?: ""
    }

    /**
     * Unpacks the downloaded package zipPath of the material into outDir (made afresh); emits once
     * when done, or fails when the package is missing or cannot be unpacked.
     */
    @JvmStatic
    fun unzipResource(url: String?, zipPath: String, outDir: String, item: MaterialItem?): Observable<Any> {
        return Observable.fromCallable<Any> {
            if (!File(zipPath).isFile) {
                throw IllegalStateException("package of ${item?.biId} not downloaded from $url")
            }
            FileUtil.deleteDirWithFile(outDir, true)
            File(outDir).mkdirs()
            if (!FileUtil.unZip(zipPath, outDir)) {
                FileUtil.deleteDirWithFile(outDir, false)
                throw IllegalStateException("cannot unpack $zipPath")
            }
            outDir
        }.subscribeOn(Schedulers.io())
    }
}
