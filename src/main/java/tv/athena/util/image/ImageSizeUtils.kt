package tv.athena.util.image

import android.graphics.BitmapFactory

/**
 * Reads an image file's size without decoding its pixels.
 */
object ImageSizeUtils {

    /** [width, height] in pixels; [0, 0] when the file is missing or not an image. */
    @JvmStatic
    fun getImageSize(path: String?): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }
}
