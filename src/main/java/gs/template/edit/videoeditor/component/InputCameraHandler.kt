/*
 * Copies the recorded camera video into every multi-camera slot's output path under
 * inputResourcePath, then passes the component on through dispatch. The copies run in order on an
 * IO pool thread, and the main-thread handler brings the final dispatch back to the main looper.
 * The shared copyFailed flag is what ends the loop at the first failed copy.
 */
package gs.template.edit.videoeditor.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ycloud.api.process.IMediaListener
import gs.template.edit.R
import gs.template.edit.videoeditor.bean.VideoEditOptions
import gs.template.edit.videoeditor.media.VideoEditException
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.util.FileCopyUtil
import gs.template.edit.videoeditor.util.VeFFMpegHelper
import gs.template.util.FileUtil
import gs.template.util.log.MLog
import gs.template.util.taskexecutor.YYTaskExecutor
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class InputCameraHandler(val context: Context, var inputResourcePath: String) : BaseInputHandler<InputCameraComponent>() {
    companion object {
        const val TAG = "InputCameraHandler"
    }

    private val handler = Handler(Looper.getMainLooper())
    private var ffMpegHelper : VeFFMpegHelper? = null
    /**
     * Set to true before each copy and cleared only once copyFile returns, so the loop can tell
     * whether the latest copy worked.
     */
    private var copyFailed = false

    internal override fun handleBySelf(inputComponent: InputCameraComponent, listener: OnHandleListener) {

        val inputBean = inputComponent.inputBean
        val videoPath = inputComponent.videoPath

        // With no recorded video there is nothing to copy, so the chain goes on at once on the
        // calling thread.
        if (videoPath == null) {
            dispatch(inputComponent, listener)
            return
        }

        YYTaskExecutor.getIOThreadPool().execute {
            for (cameraInfo in inputBean.multiCameraInfo) {
                val targetPath = VideoEditOptions.getResAbsolutePath(inputResourcePath, cameraInfo.outputPath)
                val target = File(targetPath)
                Log.d(TAG, "target: ${target.absolutePath} | videoPath: $videoPath")

                // The delete result is only logged, so a failed delete does not stop the copy.
                val deleteSuccess = FileUtil.deleteFile(target)
                MLog.w(TAG, "delete file success = $deleteSuccess")

                handleNormalType(inputComponent, listener, videoPath, target)
                // Stopping here means dispatch is never posted. For example, with three slots
                // where the second copy fails, slot one is copied, onError fires once, slot three
                // is untouched, and the chain ends.
                if (copyFailed) return@execute
            }
            // the chain goes on once, after every slot is in place
            handler.post { dispatch(inputComponent, listener) }
        }
    }

    private fun handleNormalType(inputComponent: InputCameraComponent, listener: OnHandleListener, videoPath: String, target: File) {
        // Set before the try, so every catch branch below leaves it true.
        copyFailed = true
        try {
            val source = File(videoPath)
            FileCopyUtil.copyFile(source, target)
            copyFailed = false
            MLog.w(TAG, "copy file from : ${source.absolutePath} to : ${target.absolutePath}")
            // Success goes on after the loop, while errors below are reported on the IO
            // thread.
        } catch (e: FileNotFoundException) {
            // The numbered suffix tells the catch branches apart. FileNotFoundException has to
            // come before IOException because it is a subclass of it.
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(1)", e))
        } catch (e: IOException) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(2)", e))
        } catch (e: Exception) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_ex_copy_video_fail) + "(3)", e))
        }
    }

    private fun handleGifType(inputComponent: InputCameraComponent, listener: OnHandleListener, bean: InputBean, videoPath: String, target: File) {
        // The helper is created lazily and kept until the end or error callback releases it.
        if (ffMpegHelper == null) ffMpegHelper = VeFFMpegHelper(context)
        ffMpegHelper?.videoToGif(videoPath, target.absolutePath, object : IMediaListener {

            override fun onProgress(progress: Float) {}

            override fun onExtraInfo(errCode: Int, errMsg: String) {}

            override fun onError(errorCode: Int, errorMsg: String) {
                handler.post {
                    // getErrorInfo is read here, before release and nulling below, while the
                    // helper still exists.
                    listener.onError(inputComponent,
                        VideoEditException("视频转gif失败($errorCode),$errorMsg", "failed to convert video to gif:${ffMpegHelper?.getErrorInfo()}"))
                    ffMpegHelper?.release()
                    ffMpegHelper = null
                }
            }

            // The helper is released and cleared before dispatch, so a later call builds a fresh
            // one.
            override fun onEnd() {
                handler.post {
                    ffMpegHelper?.release()
                    ffMpegHelper = null
                    dispatch(inputComponent, listener)
                }
            }
        })
    }
}
