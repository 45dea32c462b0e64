/*
 * Turns a picture into a mask by averaging the colour of its one-pixel border. Each pixel that
 * differs from that average by more than DISTANCE becomes opaque white, and every other pixel
 * becomes transparent. segment decodes a file and calls mask. sky scans the mask from the top for
 * the first row with an opaque pixel and copies the rows above it, inverted, into a new bitmap,
 * which saveSkyImage writes as a PNG.
 */
package gs.template.edit.videoeditor.orangefilter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream

/**
 * Segments a picture into subject and background: a pixel belongs to the background when its
 * colour is close to the average colour of the picture's border.
 */
class SegmentationHelper private constructor(private val context: Context, private val venusConfig: String?) {

    /**
     * Null for a null path, a path that is not a regular file, or a picture that cannot be
     * decoded.
     */
    fun segment(path: String?): Bitmap? {
        if (path == null || !File(path).isFile) {
            return null
        }
        val picture = BitmapFactory.decodeFile(path) ?: return null
        return mask(picture)
    }

    companion object {
        /**
         * Threshold on the sum of the absolute R, G and B differences, which ranges from 0 to 765.
         */
        private const val DISTANCE = 60

        @JvmStatic
        fun create(context: Context, venusConfig: String?): SegmentationHelper = SegmentationHelper(context, venusConfig)

        /**
         * Writes the sky part of the segmentation (see GLMaskImageBuilder.applySkyAnimation).
         */
        @JvmStatic
        fun saveSkyImage(height: Int, segmentation: Bitmap, path: String) {
            // use closes the stream even if compress throws; height limits the rows as in sky.
            FileOutputStream(path).use { sky(segmentation, height).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

        internal fun mask(picture: Bitmap): Bitmap {
            val w = picture.width
            val h = picture.height
            val pixels = IntArray(w * h)
            picture.getPixels(pixels, 0, w, 0, 0, w, h)
            var r = 0L
            var g = 0L
            var b = 0L
            var n = 0L
            for (y in 0 until h) {
                for (x in 0 until w) {
                    // Only edge pixels are summed; e.g. a 100x50 picture contributes 2*100 + 2*48
                    // = 296 pixels.
                    if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                        val p = pixels[y * w + x]
                        r += Color.red(p); g += Color.green(p); b += Color.blue(p); n++
                    }
                }
            }
            // Integer average of each channel over the border.
            val br = (r / n).toInt()
            val bg = (g / n).toInt()
            val bb = (b / n).toInt()
            for (i in pixels.indices) {
                val p = pixels[i]
                // Alpha is ignored. E.g. a border average of (200,200,200) and a pixel of
                // (180,190,230) give 20+10+30 = 60, which is not above DISTANCE, so the pixel is
                // background.
                val d = Math.abs(Color.red(p) - br) + Math.abs(Color.green(p) - bg) + Math.abs(Color.blue(p) - bb)
                pixels[i] = if (d > DISTANCE) Color.WHITE else Color.TRANSPARENT
            }
            // A fresh ARGB_8888 bitmap, so the transparency is stored whatever the source's
            // config.
            val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            out.setPixels(pixels, 0, w, 0, 0, w, h)
            return out
        }

        /**
         * The background rows above the first subject row (at most height rows, all rows when
         * height is 0), opaque where the mask is background.
         */
        internal fun sky(mask: Bitmap, height: Int): Bitmap {
            val w = mask.width
            var top = 0
            // The labeled break leaves both loops at the first opaque pixel. top ends as the count
            // of fully transparent rows from the top, or the full height if no pixel is opaque.
            loop@ while (top < mask.height) {
                for (x in 0 until w) {
                    if (Color.alpha(mask.getPixel(x, top)) != 0) break@loop
                }
                top++
            }
            // top is capped by height when height > 0 and kept at least 1 for createBitmap; e.g.
            // top 120 gives 80 rows for height 80 and 120 rows for height 0, and top 0 gives 1
            // row.
            val rows = Math.max(1, if (height > 0) Math.min(top, height) else top)
            val sky = Bitmap.createBitmap(w, rows, Bitmap.Config.ARGB_8888)
            for (y in 0 until rows) {
                for (x in 0 until w) {
                    // Inverts the mask: background (alpha 0) becomes opaque white and the subject
                    // becomes transparent. The y < mask.height check covers the forced single row
                    // of a mask with no rows.
                    sky.setPixel(x, y, if (y < mask.height && Color.alpha(mask.getPixel(x, y)) == 0) Color.WHITE else Color.TRANSPARENT)
                }
            }
            return sky
        }
    }
}
