package gs.template.edit.videoeditor.util

import com.ycloud.mediarecord.MediaBase
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Cuts the piece [startTime, startTime + duration] (seconds) of a video into a new file, decoding
 * it through the SDK's command runner (ffmpeg form); the audio is dropped when asked.
 */
class VideoClipper private constructor(
        private val startTime: Float,
        private val duration: Float,
        private val srcPath: String,
        private val dstPath: String,
        private val removeAudio: Boolean) {

    /**
     * Emits true when the piece was written, false when it was not (never an error); runs on io.
     */
    fun clip(): Observable<Boolean> {
        return Observable.fromCallable {
            try {
                MediaBase().executeCmd(String.format(Locale.US, "ffmpeg -y -ss %.3f -t %.3f -i \"%s\"%s \"%s\"",
                        startTime, duration, srcPath, if (removeAudio) " -an" else "", dstPath))
            } catch (e: Exception) {
                false
            }
        }.subscribeOn(Schedulers.io())
    }

    class VideoClipBuilder private constructor() {
        private var startTime = 0f
        private var duration = 0f
        private var srcPath = ""
        private var dstPath = ""
        private var removeAudio = false

        /** Start and length of the piece, in seconds. */
        fun setTime(startTime: Float, duration: Float): VideoClipBuilder {
            this.startTime = startTime
            this.duration = duration
            return this
        }

        fun setPaths(srcPath: String, dstPath: String): VideoClipBuilder {
            this.srcPath = srcPath
            this.dstPath = dstPath
            return this
        }

        fun setRemoveAudio(removeAudio: Boolean): VideoClipBuilder {
            this.removeAudio = removeAudio
            return this
        }

        fun build() = VideoClipper(startTime, duration, srcPath, dstPath, removeAudio)

        companion object {
            @JvmStatic
            fun newBuilder() = VideoClipBuilder()
        }
    }
}
