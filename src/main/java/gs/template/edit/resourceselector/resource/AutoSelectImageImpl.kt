/*
 * Picks a requested number of images from a list and emits them once through an Observable. The
 * candidate pool holds at most 20 JPEG or PNG LocalResource items, with camera-folder ones first,
 * and is padded by repetition when fewer are valid. chooseIndex persists across calls on the same
 * instance, so successive calls rotate through the pool instead of always starting at its head.
 */
package gs.template.edit.resourceselector.resource

import android.graphics.BitmapFactory
import android.os.Environment
import gs.template.edit.R
import gs.template.edit.resourceselector.loader.LocalResource
import gs.template.util.FileUtil
import gs.template.util.RuntimeContext
import io.reactivex.Observable
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger
import java.io.File
import java.util.Collections
import java.util.Locale

@ServiceRegister
class AutoSelectImageImpl : IAutoSelectImage {

    /**
     * Pool position where the next pick starts; it is kept between calls.
     */
    private var chooseIndex = 0

    private val limit: Int = 20
    private val camera: String = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DCIM
    ).absolutePath + File.separator + "camera"


    override fun <T> startAutoTask(
        resouceList: List<T>,
        size: Int,
        compartor: Comparator<T>?
    ): Observable<List<T>> {
        // The work runs on subscription; an empty list or a non-positive size ends in an
        // IllegalArgumentException with a localized message instead of an emission.
        return Observable.create { emitter ->
            if (resouceList.isEmpty() || size <= 0 || limit < 0) {
                emitter.onError(
                    IllegalArgumentException(
                        RuntimeContext.getApplicationContext()
                            .getString(R.string.local_photo_not_found)
                    )
                )
                return@create
            }

            // The pool size is the list size capped at limit: 35 items give 20, and 8 give 8.
            val count = if (resouceList.size <= limit) {
                resouceList.size
            } else {
                limit
            }
            val selectImages = getReourceList<T>(resouceList, count, compartor)
            if (selectImages.isEmpty()) {
                emitter.onError(
                    IllegalArgumentException(
                        RuntimeContext.getApplicationContext()
                            .getString(R.string.local_photo_not_found)
                    )
                )
                return@create
            }

            val dstList = mutableListOf<T>()
            // An index left over from an earlier call with a larger pool restarts at 0.
            if (chooseIndex >= selectImages.size) {
                chooseIndex = 0
            }
            Logger.w(TAG, "current index = $chooseIndex")
            // Pick in rotation, continuing from where the previous call stopped
            while (dstList.size < size && selectImages.isNotEmpty()) {
                // With count 5, chooseIndex 3 and size 4, this picks pool positions 3, 4, 0, 1 and
                // leaves chooseIndex at 2; a size above count repeats items.
                dstList.add(selectImages.get(chooseIndex))
                chooseIndex++
                chooseIndex %= count
            }
            dstList.forEachIndexed { index, t ->
                Logger.w(TAG, "index = $index, info = $t")
            }
            emitter.onNext(dstList)
            emitter.onComplete()
        }
    }

    /**
     * The first two passes take camera-folder images, then other valid images not yet taken, and
     * return as soon as limit items are collected.
     */
    private fun <T> getReourceList(
        resouceList: List<T>,
        limit: Int,
        comparator: Comparator<T>?
    ): MutableList<T> {
        val cameraList = mutableListOf<T>()
        for (resource in resouceList) {
            if (resource is LocalResource) {
                if (containCamera(resource)) {
                    val path = resource.path
                    if (isVaildType(path)) {
                        cameraList.add(resource)
                        if (cameraList.size == limit) {
                            return cameraList
                        }
                    }
                }
            }
        }

        for (resource in resouceList) {
            if (resource is LocalResource) {
                if (!cameraList.contains(resource)) {
                    val path = resource.path
                    if (isVaildType(path)) {
                        cameraList.add(resource)
                        if (cameraList.size == limit) {
                            return cameraList
                        }
                    }
                }
            }
        }

        // If nothing valid is found, the caller reports an error.
        if (cameraList.size == 0) return cameraList
        comparator?.let {
            // Collections.sort reorders the caller's list in place, which fixes the order of the
            // repeated entries below.
            Collections.sort(resouceList, it)
        }

        // Repeat entries until the requested count is reached
        while (cameraList.size != limit) {
            // Each pass appends the valid items again, so 3 valid images with a limit of 8 repeat
            // until 8 entries exist.
            for (resource in resouceList) {
                if (resource is LocalResource) {
                    val path = resource.path
                    if (isVaildType(path)) {
                        cameraList.add(resource)
                    }
                } else { // items that are not LocalResource are always added
                    cameraList.add(resource)
                }
                if (cameraList.size == limit) return cameraList
            }
        }
        return cameraList
    }

    private fun containCamera(resource: LocalResource?): Boolean {
        if (resource?.path?.startsWith(camera) == true) {
            return true
        }
        val lPath: String? = resource?.path?.lowercase(Locale.US)
        return if (lPath?.contains("dcim/camera") == true) {
            true
        } else false
    }

    /**
     * A file counts only if its decoded MIME type mentions jpg, jpeg or png, its lowercased path
     * ends in one of those, and the file exists.
     */
    private fun isVaildType(path: String): Boolean {
        //获取图片格式
        val opts = BitmapFactory.Options()
        // Decoding only the bounds fills outMimeType from the header without allocating pixels.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        // A file the decoder cannot read leaves outMimeType null and is rejected.
        val mimeType = opts.outMimeType ?: return false
        return if (!mimeType.contains("jpg") && !mimeType.contains("jpeg") && !mimeType.contains("png")) {
            false
        } else if (!path.lowercase(Locale.US).endsWith("jpg") && !path.lowercase(Locale.US).endsWith("jpeg") && !path.lowercase(Locale.US).endsWith("png")) {
            false
        } else FileUtil.isFileExist(path)
    }

    companion object {
        const val TAG = "AutoSelectImageImpl"
    }
}
