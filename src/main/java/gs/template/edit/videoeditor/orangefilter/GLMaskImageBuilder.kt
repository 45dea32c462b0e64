package gs.template.edit.videoeditor.orangefilter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Builds the mask of a picture for a segmentation input: the subject (what differs from the
 * picture's border colour) white and opaque, the background transparent. venusConfig names the
 * kind of segmentation asked for.
 */
class GLMaskImageBuilder private constructor(private val context: Context, private val venusConfig: String?) {

    fun buildMask(path: String?): Bitmap? {
        if (path == null || !File(path).isFile) {
            return null
        }
        val picture = BitmapFactory.decodeFile(path) ?: return null
        return SegmentationHelper.mask(picture)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, venusConfig: String?): GLMaskImageBuilder = GLMaskImageBuilder(context, venusConfig)

        /**
         * Writes the sky part of the mask (the transparent rows above the subject, at most height
         * rows) to path as PNG.
         */
        @JvmStatic
        fun applySkyAnimation(height: Int, mask: Bitmap, path: String?) {
            if (path == null) {
                return
            }
            val sky = SegmentationHelper.sky(mask, height)
            FileOutputStream(path).use { sky.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
