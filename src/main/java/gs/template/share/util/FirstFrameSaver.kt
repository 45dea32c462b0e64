/*
 * Extracts a video's frame at time zero and writes it as a JPEG or PNG at quality 100 to a fixed
 * output path, then returns that path; as an RxJava Function it can sit inside a map step.
 */
package gs.template.share.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import gs.template.util.BitmapUtil
import io.reactivex.functions.Function

class FirstFrameSaver(
  /**
   * 要保存成的图片的类型
   */
  private val isJpeg: Boolean,
  /**
   * 要保存成的文件fullPath
   */
  private val outputFile: String) : Function<String, String> {

  override fun apply(path: String): String {
    return extractFrame(path)
  }

  fun extractFrame(path: String): String {
    val mediaRetriever = MediaMetadataRetriever()
    try {
    mediaRetriever.setDataSource(path)
    val b = mediaRetriever.getFrameAtTime(0)
    if (isJpeg) {
      BitmapUtil.saveBitmap(b, outputFile, 100,
        Bitmap.CompressFormat.JPEG)
    } else {
      BitmapUtil.saveBitmap(b, outputFile, 100,
        Bitmap.CompressFormat.PNG)
    }
    } finally {
      // Runs even when setDataSource or saving throws, so the retriever is released before the
      // exception leaves.
      mediaRetriever.release()
    }
    return outputFile
  }
}
