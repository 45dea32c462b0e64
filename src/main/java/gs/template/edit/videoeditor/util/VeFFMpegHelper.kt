package gs.template.edit.videoeditor.util

import android.content.Context
import com.ycloud.api.process.IMediaListener
import com.ycloud.mediarecord.MediaBase
import java.util.Locale

/**
 * ffmpeg tasks of the editor (through the SDK's command runner): a video to a GIF. The listener
 * hears progress, end or the error, whose text getErrorInfo() keeps.
 */
class VeFFMpegHelper @JvmOverloads constructor(private val context: Context? = null) : MediaBase() {

    private var errorInfo = ""

    override fun setMediaListener(listener: IMediaListener?) {
        super.setMediaListener(if (listener == null) null else object : IMediaListener by listener {
            override fun onError(errorType: Int, message: String?) {
                errorInfo = "($errorType) $message"
                listener.onError(errorType, message)
            }
        })
    }

    /**
     * Writes a GIF (10 frames a second, 544 px wide) of the video; runs on the calling thread.
     */
    @JvmOverloads
    fun videoToGif(inputPath: String, outputPath: String, listener: IMediaListener? = null): Boolean {
        if (listener != null) {
            setMediaListener(listener)
        }
        return executeCmd(String.format(Locale.US, "ffmpeg -y -i \"%s\" -vf fps=10,scale=544:-1 \"%s\"", inputPath, outputPath))
    }

    fun getErrorInfo(): String = errorInfo
}
