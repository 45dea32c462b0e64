/*
 * Wraps an audio transcoder so that mp3 input is trimmed into an mp3 file and then copied to the
 * output path the caller asked for. All work goes to one AudioTranscodeInternal chosen at
 * construction; because sCropMp3 is a constant true, that is always AudioTranscodeInternal2.
 * setPath records the requested path and the path actually written, setMediaTime passes the trim
 * window, and transcode starts the work. The listener installed by setMediaListener reads both
 * path fields in onEnd, so setPath must be called before the transcode ends.
 */
package gs.template.list.music.clip

import com.ycloud.api.process.AudioTranscode
import com.ycloud.api.process.IMediaListener
import com.ycloud.mediaprocess.AudioTranscodeInternal
import tv.athena.klog.api.Logger
import java.io.File

class AudioTranscodeWrapper : AudioTranscode() {
    /**
     * mp3 输入时直接裁剪输出 mp3，结束后再拷贝到原输出路径
     */
    private val sCropMp3 = true

    /**
     * Chosen once, when the wrapper is created; changing sCropMp3 here has no effect on an
     * existing instance.
     */
    private var audioInternal: AudioTranscodeInternal = if (sCropMp3) {
        AudioTranscodeInternal2()
    } else {
        AudioTranscodeInternal()
    }

    /**
     * Set after transcode() is called; onEnd subtracts it to log how long the work took.
     */
    private var startTimestamp = 0L

    /**
     * originOutputPath is the path the caller asked for, and outputFilePath is where the internal
     * transcoder writes. They differ only when the input is mp3 and the path contains ".wav".
     */
    private var originOutputPath = ""
    private var outputFilePath = ""

    override fun setMediaListener(listener: IMediaListener) {
        audioInternal.setMediaListener(object : IMediaListener {
            override fun onProgress(progress: Float) {
                listener.onProgress(progress)
                Logger.i("AudioTranscodeWrapper", "onProgress $progress")
            }

            override fun onExtraInfo(what: Int, obj: String?) {
                Logger.i("AudioTranscodeWrapper", "onExtraInfo $what $obj")
                listener.onExtraInfo(what, obj)
            }

            override fun onError(what: Int, obj: String?) {
                Logger.i("AudioTranscodeWrapper", "onError $what $obj")
                listener.onError(what, obj)
            }

            // The caller's onEnd runs after the copy, so it finds the output at its path.
            override fun onEnd() {
                // For example, input a.mp3 with output /x/a.wav writes /x/a.mp3, which is then
                // copied to /x/a.wav.
                if (outputFilePath != originOutputPath) {
                    com.ycloud.toolbox.file.FileUtils.copyFile(
                        outputFilePath,
                        originOutputPath
                    )
                    Logger.i(
                        "AudioTranscodeWrapper",
                        "copy file when end from:$outputFilePath to:$originOutputPath"
                    )
                }
                listener.onEnd()
                Logger.i(
                    "AudioTranscodeWrapper",
                    "onEnd cost:${System.currentTimeMillis() - startTimestamp}"
                )
            }
        })
    }

    override fun setMediaTime(startTime: Double, totalTime: Double) {
        audioInternal.setMediaTime(startTime, totalTime)
    }

    override fun setPath(inputPath: String, outputPath: String) {
        originOutputPath = outputPath
        // replace changes every ".wav" anywhere in the path, not only the extension. If there is
        // none, both paths are equal and onEnd copies nothing.
        if (sCropMp3 && inputPath.endsWith(".mp3")) {
            outputFilePath = outputPath.replace(
                ".wav",
                ".mp3"
            )
            val file = File(outputFilePath)
            if (!file.exists()) {
                file.createNewFile()
            }
        } else {
            outputFilePath = outputPath
        }
        audioInternal.setPath(inputPath, outputFilePath)
        Logger.i(
            "AudioTranscodeWrapper",
            "setPath originOutputPath: $originOutputPath , outputFilePath: $outputFilePath"
        )
    }

    override fun transcode() {
        Logger.i("AudioTranscodeWrapper", "transcode")
        audioInternal.transcode()
        startTimestamp = System.currentTimeMillis()
    }

    /**
     * Keeps its own copies of the paths and trim window, because execute builds the ffmpeg command
     * from them.
     */
    class AudioTranscodeInternal2 : AudioTranscodeInternal() {

        private var inputPath: String = ""
        private var outputPath: String = ""

        private var startTime: Double = 0.0
        private var totalTime: Double = 0.0

        /**
         * Deletes any old output first. It returns false without running ffmpeg if the input is
         * missing or the output cannot be created; otherwise it returns the command's result.
         */
        override fun execute(): Boolean {
            com.ycloud.toolbox.file.FileUtils.deleteFile(
                outputPath
            )
            var isSuccessed = com.ycloud.toolbox.file.FileUtils.exists(
                inputPath
            )
            isSuccessed =
                isSuccessed && com.ycloud.toolbox.file.FileUtils.createFile(
                    outputPath
                )
            if (isSuccessed) {
                // When both files are mp3, -acodec copy keeps the audio stream without
                // re-encoding. Otherwise ffmpeg encodes to the output's format. In both cases,
                // startTime 12.5 and totalTime 30.0 give "-ss 12.5 -t 30.0", which keeps seconds
                // 12.5 to 42.5.
                val cmd = if (outputPath.endsWith(".mp3") && inputPath.endsWith(".mp3")) {
                    "ffmpeg -y -i \"" + inputPath + "\" -acodec copy -ar 44100 -strict -2 -vn -max_muxing_queue_size 1024 " + "-ss " + startTime + " -t " + totalTime + " \"" + outputPath + "\""
                } else {
                    "ffmpeg -y -i \"" + inputPath + "\" -ar 44100 -strict -2 -ss " + startTime + " -t " + totalTime + " \"" + outputPath + "\""
                }
                isSuccessed = executeCmd(cmd)
                com.ycloud.toolbox.log.YYLog.info(
                    this,
                    "audioTranscode isSuccessed:$isSuccessed"
                )
            }
            return isSuccessed
        }

        override fun setMediaTime(startTime: Double, totalTime: Double) {
            // Calls super so the base transcoder keeps the same window.
            super.setMediaTime(startTime, totalTime)
            this.startTime = startTime;
            this.totalTime = totalTime;
        }

        override fun setPath(inputPath: String, outputPath: String) {
            // Calls super so the base transcoder also holds the paths that execute uses.
            super.setPath(inputPath, outputPath)
            this.outputPath = outputPath
            this.inputPath = inputPath
        }
    }
}
