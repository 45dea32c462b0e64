/*
 * Builds an asynchronous RxJava pipeline that saves a video's first frame. The caller gets a
 * Flowable that runs FrameSaver on the io scheduler and delivers the output path, or its error, on
 * the Android main thread.
 */
package gs.template.edit.videoeditor.export

import android.os.Environment

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

/**
 * 从视频文件中抽取第一帧图片
 */
class VideoFrameHelper {

    //保存第一帧画面到临时文件
    fun saveFirstFrameToLocal(type: String, inputPath: String): Flowable<String> {
        val isJpg = type.endsWith("jpg") || type.endsWith("jpeg")
        // The extension follows the type, e.g. "image/jpeg" gives a timestamped ".jpg" name. The
        // three-argument overload then picks the encoder again from this extension.
        val path = Environment.getExternalStorageDirectory().toString() + "/biugo/.output/record/temp_image_" + System
                .currentTimeMillis() + if (isJpg) ".jpg" else ".png"
        return saveFirstFrameToLocal(type, inputPath, path)
    }

    /**
     * 保存当前视频的第一帧到文件
     * @param inputPath 视频文件的路径
     * @param outputFile 输出文件的地址
     */
    fun saveFirstFrameToLocal(type: String, inputPath: String, outputFile: String): Flowable<String> {
        val isJpg = outputFile.endsWith("jpg") || outputFile.endsWith("jpeg")
        val parent = File(outputFile).parentFile
        // The directory is created at call time on the caller's thread, before anything
        // subscribes.
        if (!parent.exists()) {
            parent.mkdirs()
        }

        //异步执行保存文件操作
        return Flowable.just(inputPath)
                .map(FrameSaver(isJpg, outputFile))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }
}
