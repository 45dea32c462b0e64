package gs.template.list.music.clip

import com.ycloud.api.process.IMediaListener
import java.util.concurrent.Executors

/**
 * Cuts a part of a track into a file through the video SDK's audio transcoder (AudioTranscodeWrapper). clip() returns
 * at once; the work runs on the clipper's own thread and the listener set last hears progress, error and end.
 */
class MusicClipper {

    @Volatile
    private var listener: IMediaListener? = null

    private val transcode = AudioTranscodeWrapper().apply {
        setMediaListener(object : IMediaListener {
            override fun onProgress(progress: Float) {
                listener?.onProgress(progress)
            }

            override fun onError(errorType: Int, message: String?) {
                listener?.onError(errorType, message)
            }

            override fun onEnd() {
                listener?.onEnd()
            }

            override fun onExtraInfo(extraNum: Int, extraInfo: String?) {
                listener?.onExtraInfo(extraNum, extraInfo)
            }
        })
    }

    fun setMediaListener(listener: IMediaListener?) {
        this.listener = listener
    }

    /**
     * @param startSec where the part starts, in seconds
     * @param duration the part's length, in seconds
     */
    fun clip(inputPath: String, startSec: Float, duration: Int, outputPath: String) {
        worker.execute {
            transcode.setMediaTime(startSec.toDouble(), duration.toDouble())
            transcode.setPath(inputPath, outputPath)
            transcode.transcode()
        }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "MusicClipper") }
    }
}
