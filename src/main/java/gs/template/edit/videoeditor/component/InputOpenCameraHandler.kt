/*
 * Fills each camera slot of an InputOpenCameraComponent by writing the user's chosen file to that
 * slot's output path under inputResourcePath, then hands the component on through dispatch. A slot
 * that needs alpha, whose input is a jpg and whose output is a png, gets a rebuilt PNG; every
 * other slot gets a copy of the file. A copy failure is reported through the listener and ends the
 * loop without dispatching. The main-looper handler and ffMpegHelper are shared with
 * GifConvertListener, which releases the helper on that thread.
 */
package gs.template.edit.videoeditor.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import gs.template.edit.R
import gs.template.edit.videoeditor.bean.VideoEditOptions
import gs.template.edit.videoeditor.media.VideoEditException
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.util.FileCopyUtil
import gs.template.edit.videoeditor.util.VeFFMpegHelper
import gs.template.util.FileUtil
import gs.template.util.log.MLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class InputOpenCameraHandler(
        val context: Context,
        val inputResourcePath: String) : BaseInputHandler<InputOpenCameraComponent>() {

    internal val handler: Handler = Handler(Looper.getMainLooper())
    internal var ffMpegHelper: VeFFMpegHelper? = null
    /**
     * Set by handleByCopy and checked after each copy, so handleBySelf can stop without
     * dispatching once onError has been reported.
     */
    private var copyFailed = false

    override fun handleBySelf(inputComponent: InputOpenCameraComponent, listener: OnHandleListener) {
        val bean = inputComponent.inputBean
        val arr = inputComponent.getUserInputData()
        if (arr.isEmpty()) {
            dispatch(inputComponent, listener)
            return
        }
        val multiCameraInfo = inputComponent.inputBean.multiCameraInfo
        multiCameraInfo?.forEachIndexed { index, info ->
            val personDesc = VideoEditOptions.getResAbsolutePath(inputResourcePath, info.outputPath)
            val output = File(personDesc)
            // Any earlier output is removed first, so a slot whose input is null or empty ends up
            // with no file.
            FileUtil.deleteFile(output)
            //clear first
            val inputPath = arr.getOrNull(index)
            if (inputPath == null || inputPath == "") {
                Unit
            } else {
                val file = File(inputPath)
                // Both extension tests must pass and needAlpha must be true; for example,
                // photo.JPG going to slot.png with needAlpha false is copied as-is.
                if (isJpg2Png(file, output) && info.needAlpha) {
                    //如果是jpg2png,转换为png
                    jpg2Png(file, output)
                } else {
                    handleByCopy(inputComponent, listener, bean, file, output)
                    if (copyFailed) return
                }
            }
        }
        // the chain goes on once, after every slot is in place
        dispatch(inputComponent, listener)
    }

    private fun handleByCopy(inputComponent: InputOpenCameraComponent, listener: OnHandleListener, bean: InputBean, file: File, output: File) {
        // Starts as failed and is cleared only after copyFile returns, so each of the three catch
        // branches leaves it true.
        copyFailed = true
        try {
            FileCopyUtil.copyFile(file, output)
            copyFailed = false
        } catch (e: FileNotFoundException) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(1)", e))
        } catch (e: IOException) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(2)", e))
        } catch (e: Exception) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(3)", e))
        }
    }

    private fun isJpg2Png(file: File, output: File): Boolean {
        return getExtension(file.absolutePath).equals("jpg", true)
                && getExtension(output.absolutePath).equals("png", true)
    }

    private fun jpg2Png(file: File, output: File) {
        val options = BitmapFactory.Options()
        val inputBitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        // If the file cannot be decoded, its bytes are copied unchanged.
        if (inputBitmap == null) {
            FileCopyUtil.copyFile(file, output)
            return
        }
        val bitmap = Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)
        // 近白色像素保持透明
        for (i in 0 until bitmap.width) {
            for (j in 0 until bitmap.height) {
                val selectColor = inputBitmap.getPixel(i, j)
                val red = Color.red(selectColor)
                val green = Color.green(selectColor)
                val blue = Color.blue(selectColor)
                // A pixel is copied only when some channel is at most 240. For example, (250, 245,
                // 241) stays transparent in the new ARGB_8888 bitmap, while (250, 245, 240) is
                // copied.
                if (red <= 240 || green <= 240 || blue <= 240) {
                    bitmap.setPixel(i, j, selectColor)
                }
            }
        }
        var stream: OutputStream? = null
        try {
            stream = FileOutputStream(output)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        } catch (e: Exception) {
            // On a write error, the source file is copied over the output instead.
            FileCopyUtil.copyFile(file, output)
            MLog.error("InputOpenCameraHandler", "jpg2Png fail", e)
        } finally {
            stream?.close()
        }
    }

    /**
     * 后缀
     */
    fun getExtension(fileName: String) = with(fileName.lastIndexOf(".")) {
        // An index of 0 (a leading dot, as in ".png") or -1 (no dot) gives null, so such names
        // never match in isJpg2Png.
        if (this <= 0) {
            null
        } else {
            fileName.substring(this + 1)
        }
    }
}
