/*
 * Builds RxJava Flowables that save a video's first frame to an image file on the IO scheduler and
 * deliver the saved path on the Android main thread.
 */
package gs.template.share.util

import android.os.Environment
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class VideoFrameHelper {

    fun saveFirstFrameToLocal(type: String, inputPath: String): Flowable<String> {
        // Only picks the extension: for example type "image/jpeg" gives ".jpg", and anything else
        // gives ".png".
        val isJpeg = type.endsWith("jpg") || type.endsWith("jpeg")
        val pathDir = Environment.getExternalStorageDirectory().toString() + "/biugo/.output/record/"
        // The millisecond timestamp keeps each call's file name distinct.
        val outputFile = pathDir + "temp_image_" + System.currentTimeMillis()
        return saveFirstFrameToLocal(type, inputPath, if (isJpeg)
            "$outputFile.jpg"
        else
            "$outputFile.png")
    }

    fun saveFirstFrameToLocal(type: String, inputPath: String, outputFile: String): Flowable<String> {
        // The format comes from outputFile's suffix; type is not read here.
        val isJpeg = outputFile.endsWith("jpg") || outputFile.endsWith("jpeg")
        val file = File(outputFile)
        val dirs = file.parentFile
        // Parent folders are made at call time; the frame is only extracted once the Flowable is
        // subscribed to.
        if (!dirs.exists()) {
            dirs.mkdirs()
        }
        return Flowable.just<String>(inputPath)
            .map(FirstFrameSaver(isJpeg, outputFile))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
