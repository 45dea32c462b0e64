/*
 * Grabs a frame near the start of a video and writes it to a fixed image path. It acts as an
 * RxJava map step that turns the input video path into the written file's path.
 */
package gs.template.edit.videoeditor.export

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import gs.template.util.BitmapUtil

import io.reactivex.functions.Function

internal class FrameSaver(private val isJpeg:Boolean, private val outputFile: String) : Function<String, String> {

    override fun apply(inputPath: String): String {
        return saveFrame(inputPath)
    }

    private fun saveFrame(inputPath: String): String {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
        mediaMetadataRetriever.setDataSource(inputPath)//Local Path
        val oneFrame = mediaMetadataRetriever.getFrameAtTime(0)
        if (isJpeg) {
            BitmapUtil.saveBitmap(oneFrame, outputFile, 100, Bitmap.CompressFormat.JPEG)
        } else {
            BitmapUtil.saveBitmap(oneFrame, outputFile, 100, Bitmap.CompressFormat.PNG)
        }
        } finally {
            // Released in finally so the retriever's native resources are freed even when the data
            // source or frame read throws.
            mediaMetadataRetriever.release()
        }
        return outputFile
    }
}
