/*
 * Writes an image from a content Uri to a file, either as a raw byte copy or as a re-encoded
 * bitmap that may be downscaled and composed onto a fixed-size canvas. scaleImage first reads only
 * the bounds and MIME type, then picks a path: small images with no target size are copied
 * untouched, and anything else is decoded through Glide at a capped width. With a positive target
 * width and height, a background layer covers the canvas and the decoded image is drawn over it as
 * the FILL_MODE says. modeWithScaleType maps scale-type strings onto those modes.
 */
package gs.template.edit.videoeditor.input

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy

import gs.template.util.BasicConfig
import gs.template.util.FileUtil
import gs.template.util.bitmap.BitmapUtils
import gs.template.util.log.MLog

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class ImageAutoScaleUtil {
    /**
     * Fit modes draw the whole image inside the canvas on a solid background, white for the _WHITE
     * ones, aligned center, top or bottom. FILL_BLUR centers it over a blurred copy. FILL_CENTER
     * covers the canvas and crops the overflow.
     */
    enum class FILL_MODE{
        FIT_CENTER, FIT_TOP, FIT_BOTTOM, FIT_CENTER_WHITE, FIT_TOP_WHITE, FIT_BOTTOM_WHITE, FILL_BLUR, FILL_CENTER
    }

    companion object {
        /**
         * Width cap in pixels for the decode. An image reaching it in either dimension leaves the
         * copy path, but only an over-wide image is scaled down to it.
         */
        private var MAX_SIZE = 1500

        /**
         * Matches the MIME type by its suffix, e.g. "image/jpeg" gives JPEG and "image/gif" gives
         * null; empty input also gives null.
         */
        private fun parseMimeType(mimeType: String): Bitmap.CompressFormat? {
            var mimeType1: Bitmap.CompressFormat? = null
            if (!TextUtils.isEmpty(mimeType)) {
                mimeType1 = if (mimeType.endsWith("png")) {
                    Bitmap.CompressFormat.PNG
                } else if (mimeType.endsWith("jpg") || mimeType.endsWith("jpeg")) {
                    Bitmap.CompressFormat.JPEG
                } else if (mimeType.endsWith("webp")) {
                    Bitmap.CompressFormat.WEBP
                } else {
                    null
                }
            }
            return mimeType1
        }

        /**
         * Matching is exact, so an unknown string or a case mismatch such as "FitCenter" falls
         * back to FILL_CENTER.
         */
        fun modeWithScaleType(s:String):FILL_MODE{
            return when(s){
                "fitCenter" -> FILL_MODE.FIT_CENTER
                "fitTop" -> FILL_MODE.FIT_TOP
                "fitBottom" -> FILL_MODE.FIT_BOTTOM
                "fitCenterWhite" -> FILL_MODE.FIT_CENTER_WHITE
                "fitTopWhite" -> FILL_MODE.FIT_TOP_WHITE
                "fitBottomWhite" -> FILL_MODE.FIT_BOTTOM_WHITE
                "fillBlur" -> FILL_MODE.FILL_BLUR
                "fillCenter" -> FILL_MODE.FILL_CENTER
                else -> FILL_MODE.FILL_CENTER
            }
        }

        /**
         * Runs synchronously and blocks on the Glide decode. Any exception is caught and logged,
         * so the caller gets no signal of failure. A target of 0x0 skips composition; a width and
         * height both above zero give a canvas of exactly that size.
         */
        fun scaleImage(inputUri: Uri, outPutPath: String, fitToWidth:Float, fitToHeight:Float, fillMode:FILL_MODE) {
            var newBitmap : Bitmap ?= null
            var inputStream: InputStream? = null
            var os: OutputStream? = null
            try {
                val config = BasicConfig.getInstance()
                inputStream = BufferedInputStream(config.getAppContext().contentResolver.openInputStream(inputUri)!!)
                val options = BitmapFactory.Options()
                // This bounds-only decode fills outWidth, outHeight and outMimeType without
                // allocating pixels. The stream is then closed, and a fresh one is opened for any
                // real read.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)
                inputStream.close()
                var width1 = options.outWidth
                var height1 = options.outHeight
                var mime_type  = options.outMimeType
                val compressFormat = parseMimeType(mime_type)
                // E.g. an 800x600 JPEG with a 0x0 target is copied byte for byte and keeps its
                // original encoding.
                if (width1 < MAX_SIZE && height1 < MAX_SIZE && fitToWidth == 0F && fitToHeight == 0F) {
                    MLog.info("ImageAutoScaleUtil", " copy ")
                    inputStream = config.getAppContext().contentResolver.openInputStream(inputUri)
                    os = BufferedOutputStream(FileOutputStream(File(outPutPath)))
                    FileUtil.copy(inputStream, os)
                } else {
                    // Proportional cap, e.g. 3000x2000 gives ratio 2.0 and a 1500x1000 request,
                    // while a tall 1000x4000 image is requested at full size.
                    if (width1 > MAX_SIZE) {
                        val ratio = width1.toFloat() / MAX_SIZE
                        height1 = (height1 / ratio).toInt()
                        width1 = MAX_SIZE
                    }

                    //加载原图
                    val bitmap = Glide.with(config.getAppContext())
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .load(inputUri)
                            .submit(width1, height1)
                            .get()
                    // Both target sides must be positive to compose; with only one set, the
                    // decoded bitmap is written as it is.
                    if (fitToWidth > 0.0f && fitToHeight > 0.0f) {
                        var target_bitmap: Bitmap? = null
                        // target_bitmap is the background layer, sized like the decoded bitmap: a
                        // solid fill for the fit and FILL_CENTER modes, and a blurred copy for
                        // FILL_BLUR.
                        when (fillMode) {
                            FILL_MODE.FIT_CENTER, FILL_MODE.FIT_BOTTOM, FILL_MODE.FIT_TOP -> {
                                target_bitmap = BitmapUtils.createBitmap(
                                        -16777216, bitmap.width, bitmap.height)
                            }
                            FILL_MODE.FIT_CENTER_WHITE, FILL_MODE.FIT_BOTTOM_WHITE, FILL_MODE.FIT_TOP_WHITE -> {
                                target_bitmap = BitmapUtils.createBitmap(
                                        Color.WHITE, bitmap.width, bitmap.height)
                            }
                            FILL_MODE.FILL_CENTER-> {
                                target_bitmap = BitmapUtils.createBitmap(
                                        -16777216, bitmap.width, bitmap.height)
                            }
                            FILL_MODE.FILL_BLUR-> {
                                target_bitmap = BitmapUtils.fastBlur(bitmap,  1f, 10f)
                            }
                            else -> {
                                target_bitmap = BitmapUtils.fastBlur(bitmap,  1f, 10f)
                            }
                        }

                        //背景区域：按比例铺满整个画布
                        val srci: Rect
                        val dst: Rect
                        // Cover rect: the background is scaled until it fills both canvas sides
                        // and is then centered, with the overflow off-canvas. E.g. a 1500x1000
                        // bitmap on a 720x1280 canvas gives cw = 1280/1000*1500 = 1920, ch = 1280
                        // and left = -600, so srci = (-600, 0, 1320, 1280).
                        if (target_bitmap!!.width >= target_bitmap.height) {
                            var cw = fitToHeight / target_bitmap.height * target_bitmap.width
                            val ch: Float
                            // Matching the height left the width short, so both sides grow until
                            // the width is filled.
                            if (cw < fitToWidth) {
                                ch = fitToHeight * fitToWidth / cw
                                cw = fitToWidth
                            } else {
                                ch = fitToHeight
                            }
                            val left = ((fitToWidth - cw) / 2).toInt()
                            val top = ((fitToHeight - ch) / 2).toInt()
                            srci = Rect(left, top, cw.toInt() + left, ch.toInt() + top)
                        } else {
                            var ch = fitToWidth / target_bitmap.width * target_bitmap.height
                            val cw: Float
                            // Portrait mirror of the case above: match the width first, and grow
                            // both sides if the height falls short.
                            if (ch < fitToHeight) {
                                cw = fitToWidth * fitToHeight / ch
                                ch = fitToHeight
                            } else {
                                cw = fitToWidth
                            }
                            val left = ((fitToWidth - cw) / 2).toInt()
                            val top = ((fitToHeight - ch) / 2).toInt()
                            srci = Rect(left, top, cw.toInt() + left, ch.toInt() + top)
                        }

                        //前景区域：按比例完整放入画布
                        if (target_bitmap.width >= target_bitmap.height) {
                            var ch = fitToWidth / target_bitmap.width * target_bitmap.height
                            val cw: Float
                            if (ch > fitToHeight) {
                                cw = fitToWidth * fitToHeight / ch
                                ch = fitToHeight
                            } else {
                                cw = fitToWidth
                            }
                            val left = ((fitToWidth - cw) / 2).toInt()
                            val top = ((fitToHeight - ch) / 2).toInt()
                            dst = Rect(left, top, cw.toInt() + left, ch.toInt() + top)
                        } else {
                            var cw = fitToHeight / target_bitmap.height * target_bitmap.width
                            val ch: Float
                            // Portrait mirror of the case above: match the height, and shrink to
                            // the canvas width if the image overflows it.
                            if (cw > fitToWidth) {
                                ch = fitToHeight * fitToWidth / cw
                                cw = fitToWidth
                            } else {
                                ch = fitToHeight
                            }
                            val left = ((fitToWidth - cw) / 2).toInt()
                            val top = ((fitToHeight - ch) / 2).toInt()
                            dst = Rect(left, top, cw.toInt() + left, ch.toInt() + top)
                        }


                        // The canvas takes the truncated target size. The background is drawn
                        // first so that the image lands on top.
                        val final_bitmap = Bitmap.createBitmap(fitToWidth.toInt(), fitToHeight.toInt(), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(final_bitmap)
                        canvas.drawBitmap(target_bitmap, null, srci, null)
                        when(fillMode){
                            FILL_MODE.FIT_CENTER, FILL_MODE.FIT_CENTER_WHITE->{
                                canvas.drawBitmap(bitmap, null, dst, null)
                            }
                            FILL_MODE.FIT_BOTTOM, FILL_MODE.FIT_BOTTOM_WHITE->{
                                // Shifts dst down by its top margin so it meets the bottom edge:
                                // (0, 400, 720, 880) becomes (0, 800, 720, 1280).
                                val dst_bottom = Rect(dst.left, dst.top * 2, dst.right, dst.top + dst.bottom)
                                canvas.drawBitmap(bitmap, null, dst_bottom, null)
                            }
                            FILL_MODE.FIT_TOP, FILL_MODE.FIT_TOP_WHITE->{
                                // Shifts dst up to the top edge: (0, 400, 720, 880) becomes (0, 0,
                                // 720, 480).
                                val dst_top = Rect(dst.left, 0, dst.right, dst.bottom - dst.top)
                                canvas.drawBitmap(bitmap, null, dst_top, null)
                            }
                            FILL_MODE.FILL_CENTER-> {
                                // The image goes into the cover rect, so it fills the canvas and
                                // its overflow is cropped.
                                canvas.drawBitmap(bitmap, null, srci, null)
                            }
                            FILL_MODE.FILL_BLUR-> {
                                canvas.drawBitmap(bitmap, null, dst, null)
                            }
                            else-> {
                                canvas.drawBitmap(bitmap, null, dst, null)
                            }
                        }

                        newBitmap = final_bitmap
                    } else {
                        newBitmap = bitmap
                    }

                    // compressFormat is null when the MIME suffix was not recognized, and quality
                    // 98 matters only for the lossy formats.
                    FileUtil.compressBitmap(newBitmap, outPutPath, compressFormat, 98)
                    MLog.info("ImageAutoScaleUtil", " resize ")
                    // The written bitmap is then handed to Glide's bitmap pool for reuse; a
                    // failure there is only logged.
                    if (newBitmap != null) {
                        try {
                            if (!newBitmap.isRecycled) {
                                val config = BasicConfig.getInstance()
                                Glide.get(config.getAppContext()).getBitmapPool().put(newBitmap)
                            }
                        } catch (t: Throwable) {
                            MLog.error("ImageAutoScaleUtil", "Recycle Bitmap Error Skip %s", t)
                        }
                    }
                }
            } catch (e: Exception) {
                // Only exceptions that carry a message are logged, and the method then returns
                // normally.
                if(e.localizedMessage!=null){
                    MLog.error("ImageAutoScaleUtil", e.localizedMessage)
                }
            } finally {
                // At this point inputStream may still be the stream closed after the bounds decode
                // unless the copy path reopened it, and os is still null outside the copy path.
                FileUtil.safeClose(inputStream)
                FileUtil.safeClose(os)
            }
        }
    }
}
