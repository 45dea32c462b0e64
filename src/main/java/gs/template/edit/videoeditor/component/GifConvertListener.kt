/*
 * Forwards the end or failure of a media job to the main-looper Handler held by
 * InputOpenCameraHandler. On that thread, the shared ffMpegHelper is released and cleared. An
 * error goes to OnHandleListener.onError, while a normal end continues the chain through dispatch.
 * Progress and extra-info callbacks are ignored.
 */
package gs.template.edit.videoeditor.component

import com.ycloud.api.process.IMediaListener
import gs.template.edit.videoeditor.media.VideoEditException

/**
 * 视频转gif的监听，视频转gif使用ffmpeg
 */
class GifConvertListener(private val listener: OnHandleListener,
                         private val handler: InputOpenCameraHandler,
                         private val inputComponent: InputOpenCameraComponent) : IMediaListener {
    override fun onProgress(progress: Float) {
    }

    override fun onExtraInfo(errorCode: Int, errMsg: String) {
    }

    override fun onError(errorCode: Int, tips: String) {
        handler.handler.post {
            // The error detail is read from the helper before it is released on the next line.
            listener.onError(inputComponent, VideoEditException("视频转gif失败(${errorCode})," + tips, "failed to convert image to video:" + handler.ffMpegHelper?.getErrorInfo()))
            handler.ffMpegHelper?.release()
            handler.ffMpegHelper = null
        }
    }

    override fun onEnd() {
        handler.handler.post {
            handler.ffMpegHelper?.release()
            handler.ffMpegHelper = null
            handler.dispatch(inputComponent, listener)
        }
    }
}
