/*
 * Makes watermarked and blurred copies of a source video through the VideoExport SDK and reports
 * the results to listeners on the main thread. init sets three paths: the source, the marked
 * output and an ins_ output. The export methods either return a non-empty output that already
 * exists or start exportVideo. exportVideo probes the source on an io thread, builds the encoder,
 * adds the paster and blur effects according to the exportType bits, and starts encoding on the
 * main thread. A non-null exportingFile means one export is in flight. SDK memory mode is switched
 * for each export and restored on end, on encoder error or when setup fails. copy2DCIM and
 * exportByOutputInfo handle gallery saving and format conversion outside that flow.
 */
package gs.template.edit.videoeditor.export

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.ycloud.api.process.VideoExport
import com.ycloud.api.media.MediaProbe
import com.ycloud.api.process.IMediaListener
import gs.template.edit.videoeditor.util.VeFFMpegHelper
import gs.template.util.BasicConfig
import gs.template.util.FileUtil
import gs.template.util.GSAppConfig
import gs.template.util.IActivityLifecycleService
import gs.template.util.http.DiskCache
import gs.template.util.log.MLog
import gs.template.util.taskexecutor.YYTaskExecutor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.LinkedList
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

@ServiceRegister
class VideoWatermarkService : IVideoWatermarkService {

    /**
     * Set only by init: the source and the two output targets. insMarkedVideoFile equals
     * markedVideoFile when the marked name is not .mp4 or .m4a.
     */
    private var originalVideoFile: File? = null
    private var markedVideoFile: File? = null
    private var insMarkedVideoFile: File? = null

    /**
     * The encoder of the current export. cancel and the encoder callbacks set it back to null.
     */
    private var videoExport: VideoExport? = null
    /**
     * Target of the running export. While it is non-null, exportVideo ignores new requests, and
     * the end, error and cancel paths set it back to null.
     */
    private var exportingFile: File? = null
    /**
     * Duration passed to init. initSrcMediaInfo overwrites it with the probed duration times 1000,
     * and it is handed to the paster engine.
     */
    private var videoDuring = 0

    /**
     * Null means the source has not been probed yet. init resets it so the next export probes
     * again.
     */
    private var needResizeInsVideo: Boolean? = null

    /**
     * Last file copied to the gallery. copy2DCIM compares its length with the next request to skip
     * repeats.
     */
    private var dcimFile: File? = null
    private var needSaveVideoToDCIM = false

    /**
     * Subscription of the export setup chain, disposed by cancel.
     */
    private var markedDispose: Disposable? = null

    /**
     * Starts at 0. It is 1 only while an export has switched the SDK out of mode 1, and
     * recoverSDKMemoryMode sets it to -1.
     */
    private var previousMemoryMode: Int = 0

    /**
     * Bitrate that is actually given to the encoder. It is taken from the probe or falls back to
     * 2.5.
     */
    private var originalBitrate = 2.5f

    /**
     * Touched only on the main thread: addListener and removeListener re-post themselves there,
     * and the notify methods run there.
     */
    private val listeners = LinkedList<IVideoWatermarkService.ExportListener>()

    override fun getOriginalVideoFile(): File? = originalVideoFile

    override fun getMarkedVideoFile(): File? = markedVideoFile

    override fun getInsMarkedVideoFile(): File? = insMarkedVideoFile

    override fun getExportingFile(): File? = exportingFile

    override fun init(originalVideoFile: File?, markedVideoFile: File?, during: Int) {
        // Accepts the call only if at least one of the two files exists and is non-empty.
        // Otherwise all earlier state is kept and only an error is logged.
        if ((originalVideoFile != null && originalVideoFile.length() != 0L) ||
            (markedVideoFile != null && markedVideoFile.length() != 0L)) {

            this.originalVideoFile = originalVideoFile
            // With no marked file given, the name is derived in the source's directory, e.g.
            // /a/v.mp4 gives /a/export_v.mp4. This branch needs a non-null source, which the check
            // above ensures when the marked file is null.
            this.markedVideoFile = if (markedVideoFile != null) markedVideoFile else
                File(originalVideoFile!!.parentFile, "export_" + originalVideoFile.getName())

            // A target that is not .mp4 or .m4a is not encoded. Marked and ins both point at the
            // source (if it exists) or at the given file, so the export methods find a non-empty
            // file and report success without encoding.
            if (!this.markedVideoFile!!.getName().endsWith(".mp4") && !this.markedVideoFile!!.getName().endsWith(".m4a")) {

                if (originalVideoFile != null && originalVideoFile.exists()) {
                    this.markedVideoFile = originalVideoFile
                }

                this.insMarkedVideoFile = this.markedVideoFile
                Logger.i(TAG, "File " + this.markedVideoFile + " is Not Video Skip!")
            } else {
                // For example, export_v.mp4 gives ins_export_v.mp4 in the same directory.
                this.insMarkedVideoFile = File(this.markedVideoFile!!.getParentFile(),
                    "ins_" + this.markedVideoFile!!.getName())
            }

            videoDuring = during
            needResizeInsVideo = null
            Logger.i(TAG, "Init File Path! OriginalVideo: $originalVideoFile \n" +
                (" MarkedVideoPath:" + this.markedVideoFile?.getName()) + " \n" +
                (" InsMarkedVideo: " + this.insMarkedVideoFile?.getName()))
        } else {
            Logger.e(TAG, "Video File Not Exists!")
        }
    }

    override fun setNeedSaveDCIM(needSaveVideoToDCIM: Boolean) {
        this.needSaveVideoToDCIM = needSaveVideoToDCIM
        Logger.i(TAG, "Need Save to DCIM " + needSaveVideoToDCIM)
    }

    override fun exportMarkedVideo(biugoId: String) {
        // A marked file that already exists and is non-empty is reused. Success is still posted to
        // the main thread, so it arrives after this call returns.
        val markedVideoFile = this.markedVideoFile
        if (markedVideoFile != null && markedVideoFile.length() > 0) {
            notifySuccess(markedVideoFile)
            return
        }
        if (originalVideoFile != null && originalVideoFile!!.length() != 0L) {
            // Type 1 sets only the watermark bit.
            exportVideo(1, biugoId, originalVideoFile!!, this.markedVideoFile!!)
            return
        }
        notifyError(IllegalStateException("Original Video NOT Exist! " + originalVideoFile))
    }

    override fun exportInsMarkedVideo(biugoId: String) {
        // Sources are tried in order: a ready ins file, then the source with both bits (type 3),
        // then the marked file with only the blur bit (type 2).
        if (insMarkedVideoFile != null && insMarkedVideoFile!!.length() > 0) {
            notifySuccess(insMarkedVideoFile!!)
            return
        }
        if (originalVideoFile != null && originalVideoFile!!.length() > 0) {
            Logger.i(TAG, "ExportInsMarkedVideo From Original Video " + originalVideoFile!!.getName())
            exportVideo(3, biugoId, originalVideoFile!!, insMarkedVideoFile!!)
            return
        }
        val markedVideoFile = markedVideoFile
        if (markedVideoFile == null || markedVideoFile.length() <= 0) {
            Logger.i(TAG, "ExportInsMarkedVideo Failed Original Video Not Exist")
            notifyError(IllegalStateException("Original Video NOT Exist! " + originalVideoFile))
            return
        }
        Logger.i(TAG, "ExportInsMarkedVideo From Marked Video " + markedVideoFile.getName())
        exportVideo(2, biugoId, markedVideoFile, insMarkedVideoFile!!)
    }

    /**
     * A null listener is ignored. Calls from other threads are re-posted to the main thread and
     * rerun there, and a listener that is already present is not added again.
     */
    override fun addListener(exportListener: IVideoWatermarkService.ExportListener?) {
        if (exportListener != null) {
            if (YYTaskExecutor.isMainThread()) {
                if (!listeners.contains(exportListener)) {
                    listeners.add(exportListener)
                }
                Logger.i(TAG, "AddListener: $exportListener")
                return
            }
            YYTaskExecutor.postToMainThread(Runnable { addListener(exportListener) })
        }
    }

    override fun removeListener(exportListener: IVideoWatermarkService.ExportListener?) {
        if (exportListener != null) {
            if (YYTaskExecutor.isMainThread()) {
                listeners.remove(exportListener)
                Logger.i(TAG, "Remove Listener: $exportListener")
                return
            }
            YYTaskExecutor.postToMainThread(Runnable { removeListener(exportListener) })
        }
    }

    private fun notifySuccess(file: File) {
        YYTaskExecutor.postToMainThread(Runnable {
            // Iterates over a copy, so a listener can remove itself inside onSuccess without
            // disturbing the loop.
            for (exportListener in listeners.toList()) {
                exportListener.onSuccess(file)
            }
        })
    }

    private fun notifyError(th: Throwable) {
        YYTaskExecutor.postToMainThread(Runnable {
            for (exportListener in listeners) {
                exportListener.onError(th)
            }
        })
    }

    private fun notifyProgress(progress: Int) {
        YYTaskExecutor.postToMainThread(Runnable {
            for (exportListener in listeners) {
                exportListener.onProgress(progress)
            }
        })
    }

    override fun copy2DCIM(videoFile: File) {
        val file = dcimFile
        // Equal length counts as the same file, so a repeated request for the last copied video
        // does nothing.
        if (file != null && file.length() == videoFile.length()) {
            Logger.i(TAG, "DICM File is Same , Skip copy?")

        } else {
            Observable.just(videoFile)
                .map(Function<File, File> {
                    // The copy, the gallery insert and the scan broadcast all run on an io thread.
                    // An IOException from copyFileImpl goes to CopyErrorLogger, and dcimFile is
                    // then left unchanged.
                    val destFile = File(BasicConfig.getInstance().localVideoPath!! + BasicConfig.getVideoFilenName())
                    copyFileImpl(videoFile, destFile)
                    addMediaFileToGallery(destFile)
                    destFile
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<File> { file ->
                    dcimFile = file
                    Logger.i(VideoWatermarkService.TAG, "Copy VideoFile Success! $file")
                }, CopyErrorLogger

                )
        }
    }

    @Throws(IOException::class)
    private fun copyFileImpl(srcFile: File, destFile: File) {
        if (!srcFile.exists()) {
            throw IOException("File NOT exist! " + srcFile.getAbsolutePath())
        }

        val destFileParent = destFile.getParentFile()
        // Creates missing parent directories so the copy can write into a fresh gallery folder.
        if (!destFileParent.exists()) {
            destFileParent.mkdirs()
        }

        FileUtil.copyFile(srcFile, destFile)
    }

    @Throws(Exception::class)
    fun addMediaFileToGallery(file: File) {
        if (!file.exists()) {
            throw IOException("File NOT exist! " + file.getAbsolutePath())
        }

        val context = BasicConfig.getInstance().appContext
        val contentResolver = context.getContentResolver()

        // The MIME type depends only on the extension; images go into the Images table.
        val mime = if (file.getName().endsWith(".mp4")) "video/*" else "image/*"

        // The row is written through the content resolver. The scan broadcast below is sent even
        // when there is no resolver.
        if (contentResolver != null) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, file.getName())
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName())
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath())
            values.put(MediaStore.Video.Media.SIZE, file.length())
            values.put("mime_type", mime)
            contentResolver.insert(if (mime == "video/*") MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }

        val scannerIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        scannerIntent.setData(Uri.fromFile(file))
        context.sendBroadcast(scannerIntent)
    }

    // exportType bit 1 draws the watermark, bit 2 applies the Instagram blur effect
    private fun exportVideo(exportType: Int, biugoId: String, originalFile: File, markedFile: File) {
        // While exportingFile is set, the call returns with no callback to listeners.
        if (exportingFile == null) {

            // Runs before anything else, so every path that ends the export (onEnd, onError, the
            // error consumer) can restore the mode.
            saveSDKMemoryMode()

            MLog.info(TAG, "Start Export @" + biugoId + " Video " + originalFile + " -> " + markedFile)
            exportingFile = markedFile
            // The map and doOnNext steps run on an io thread, and export() runs on the main
            // thread. Any exception in probing, creation or effect setup reaches the error
            // consumer.
            markedDispose = Observable.just(originalFile)
                .doOnNext(Consumer<File> { this.initSrcMediaInfo(originalFile) })
                .map(Function<File, VideoExport> {
                    // Null comes back after the isOutOfMemory() branch finished an activity. Throwing sends
                    // this to the error consumer below.
                    val videoExport: VideoExport = createVideoExportInstance(exportType, originalFile, markedFile)
                        ?: throw IllegalStateException("Create Video Export Failed")

                    this.videoExport = videoExport
                    videoExport
                })
                .doOnNext(Consumer<VideoExport> {

                    // For type 3, this paster step runs before the blur step below.
                    if (1 == (exportType and 1)) {
                        VideoPasterEngine.getInstance().VideoPasterEngine_Init(it.getPlayerFilterSessionWrapper(), BasicConfig.getInstance().appContext, biugoId, videoDuring)
                    }
                })
                .doOnNext(Consumer<VideoExport> {

                    if (2 == (exportType and 2)) {
                        it.setInsResize(1.0f)
                        // The blur effect is unpacked again on every export into
                        // <cache>/effect/SodaInsBlurEffect and then read from effect0.ofeffect in
                        // that directory.
                        var effectSavePath = getEffectSaveDir("SodaInsBlurEffect")
                        recopyEffectFile(effectSavePath, "stackblur.zip")
                        it.getPlayerFilterSessionWrapper().applyEffectFile(effectSavePath + "/effect0.ofeffect", 1.0f)
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<VideoExport> {
                    it.export()
                    notifyProgress(0)
                }, Consumer<Throwable> {

                    // Undoes the state set at the start so that a later export can begin.
                    recoverSDKMemoryMode()
                    exportingFile = null
                    notifyError(it)
                })
            return
        }
    }

    private fun initSrcMediaInfo(file: File) {
        // Probes the source unless an earlier probe already set needResizeInsVideo and videoDuring
        // is zero or less.
        if (needResizeInsVideo == null || videoDuring > 0) {
            val mediaFile: com.ycloud.api.media.MediaInfo? = MediaProbe.getMediaInfo(file.absolutePath, false)
            // Width divided by height: 1080x1920 gives 0.5625, which needs a resize; 1080x1080
            // gives 1.0, which is skipped. If the probe fails, a resize is needed.
            needResizeInsVideo = if (mediaFile != null && mediaFile.width.toFloat() / mediaFile.height > 0.8) {
                MLog.info(TAG, "Skip export video!")
                false
            } else {
                true
            }

            if (mediaFile != null) {
                // The duration is scaled by 1000 and truncated, e.g. 12.5 → 12500.
                videoDuring = (mediaFile.duration * 1000).toInt()

                // The bit rate is divided by 1024 twice, e.g. 5242880 gives 5.0. A rate of zero or
                // less falls back to 2.5.
                originalBitrate = if (mediaFile.bitRate > 0) mediaFile.bitRate / 1024 / 1024.0f else 2.5f

                MLog.info(TAG, "Src video During " + videoDuring + " BitRate: " + mediaFile.bitRate)

            } else {
                originalBitrate = 2.5f
            }
        }
    }

    private fun createVideoExportInstance(exportType: Int, originalFile: File, markedFile: File): VideoExport? {
        val context = BasicConfig.getInstance().appContext
        val srcVideoPath = originalFile.absolutePath
        // Encodes into tmp_<name> next to the target and renames it only in onEnd, so the target
        // never holds a partial file. A stale temp file from an earlier run is deleted first.
        val destVideoPath = getTmpExportFile(markedFile)
        if (destVideoPath.exists()) {
            destVideoPath.delete()
        }
        if ((exportType and 2) == 2) {

            // Large frames stay on only while the encoder is built for a blur export. Both
            // branches below switch them off.
            com.ycloud.api.common.MemoryMode.setLargeFrames(true)
        }

        val videoExport = VideoExport(context, srcVideoPath, destVideoPath.absolutePath, null)
        var finishedForOutOfMemory = false

        // When isOutOfMemory() reports true, the newest tracked activity is finished and null is returned, so
        // no encoding starts.
        if (com.ycloud.api.common.MemoryMode.isOutOfMemory()) {
            val activityProvide = tv.athena.core.axis.Axis.getService(IActivityLifecycleService::class.java)
            // Finishes the last activity in the lifecycle service's list, if there is any, before
            // the encoder is released.
            if (activityProvide != null && activityProvide.getActivities().size > 0) {
                val activity = activityProvide.getActivities().get(activityProvide.getActivities().size - 1)
                (activity as Activity).finish()
            }
            videoExport.release()
            com.ycloud.api.common.MemoryMode.setLargeFrames(false)
            finishedForOutOfMemory = true
        }

        if (!finishedForOutOfMemory) {
            com.ycloud.api.common.MemoryMode.setLargeFrames(false)

            var crf = 22
            var bitrate = 2500

            // Defaults are crf 22 and bitrate 2500. Only crf from the config reaches the encoder;
            // the config bitrate is only logged, as a value divided by 1000.
            val encodeParams = GSAppConfig.get("sdk_encode_param", EncodeParams::class.java, EncodeParams())
            if (encodeParams != null) {
                crf = encodeParams.crf
                bitrate = encodeParams.bitrate
            }

            Logger.i(TAG, "Export Video Bitrate: " + originalBitrate + "  Config Bitrate:" + (bitrate.toFloat() / 1000.0f))

            videoExport.setCrf(crf)
            videoExport.setBitrate(originalBitrate)
            videoExport.setMediaListener(object : IMediaListener {
                override fun onExtraInfo(i: Int, str: String?) {}

                // Restores memory mode, releases the encoder, deletes the temp file and clears
                // exportingFile before reporting, so a new export can start.
                override fun onError(i: Int, str: String) {
                    MLog.warn(VideoWatermarkService.TAG, "export Video onError :  errorType $i s =$str")

                    recoverSDKMemoryMode()
                    videoExport.cancel()
                    videoExport.release()
                    this@VideoWatermarkService.videoExport = null

                    if (destVideoPath.exists()) {
                        destVideoPath.delete()
                    }

                    exportingFile = null
                    notifyError(IllegalStateException("Export Video Failed! errorType $i s =$str"))
                }

                override fun onProgress(f: Float) {
                    MLog.info(VideoWatermarkService.TAG, "export Video onProgress : $f")
                    // A fraction is scaled and truncated to a percentage, e.g. 0.456 gives 45.
                    notifyProgress((f * 100).toInt())
                }

                override fun onEnd() {
                    recoverSDKMemoryMode()
                    videoExport.cancel()
                    videoExport.release()
                    this@VideoWatermarkService.videoExport = null

                    MLog.info(VideoWatermarkService.TAG, "Export Video Success! File Size: " + originalFile.length() + " -> " + destVideoPath.length())
                    // The temp file sits in the same directory as the target, so the rename stays
                    // within one directory.
                    val renameSuccess = destVideoPath.renameTo(markedFile)

                    MLog.info(VideoWatermarkService.TAG, "Export Video Success! Rename result: $markedFile $renameSuccess")

                    if (renameSuccess) {
                        if (needSaveVideoToDCIM) {
                            // The automatic gallery copy applies only to the marked output, never
                            // to the ins output, and only when setNeedSaveDCIM(true) was called.
                            if (markedFile == markedVideoFile) {
                                copy2DCIM(markedFile)
                                Logger.i(VideoWatermarkService.TAG, "Auto Copy Video 2 DCIM")
                            }
                        }
                        notifySuccess(markedFile)
                    } else {
                        notifyError(IllegalStateException("Rename Failed! " + destVideoPath.getAbsolutePath()))
                    }
                    exportingFile = null
                }
            })
            return videoExport
        }
        return null
    }

    private fun recopyEffectFile(saveDir: String, assetResName: String) {
        // Deletes the old directory first so that files from an earlier unpack do not remain. A
        // missing directory afterwards throws and so fails the export through the chain's error
        // consumer.
        FileUtil.deleteFile(saveDir)
        FileUtil.copyAssetsAndUnZip(BasicConfig.getInstance().appContext, assetResName, saveDir)
        val dirFile = File(saveDir)
        if (dirFile.exists()) {
            MLog.info(TAG, "Copy Effect $assetResName Success")
        } else {
            MLog.info(TAG, "Copy Effect $assetResName Error")
            throw RuntimeException("Copy $assetResName Failed! $saveDir is NOT FOUND!")
        }
    }

    private fun getShareEffectDir(): String {
        // Shared cache directory named effect, created if it is missing.
        val effectDir = DiskCache.getCacheDir(BasicConfig.getInstance().appContext, "effect")
        if (!effectDir.exists()) {
            effectDir.mkdirs()
        }
        return effectDir.absolutePath
    }

    private fun getEffectSaveDir(effectFileName: String): String {
        return getShareEffectDir().toString() + "/" + effectFileName
    }

    private fun getTmpExportFile(file: File): File {
        // For example, /a/export_v.mp4 gives /a/tmp_export_v.mp4.
        return File(file.parentFile, "tmp_" + file.name)
    }

    // Leaves SDK memory mode 1 for the export; recoverSDKMemoryMode switches it back
    private fun saveSDKMemoryMode() {
        // When the mode is not 1, previousMemoryMode keeps its last value (0 at first, -1 after a
        // recover), so recoverSDKMemoryMode changes nothing.
        if (com.ycloud.api.common.MemoryMode.getMode() == 1) {

            previousMemoryMode = 1
            com.ycloud.api.common.MemoryMode.useNormalMode()
        }
    }

    private fun recoverSDKMemoryMode() {

        if (previousMemoryMode == 1) {
            com.ycloud.api.common.MemoryMode.useLowMemoryMode()
        }
        // Reset to -1 so a second recover call does not call useLowMemoryMode() again.
        previousMemoryMode = -1
    }

    override fun cancel() {
        // Acts only after the setup chain has stored the encoder. The chain is disposed and
        // exportingFile cleared at once, so a new export can start.
        if (videoExport != null) {
            markedDispose?.dispose()
            exportingFile = null
            val videoExportCopy = videoExport
            videoExport = null
            // The field is set to null before handing off, and cancel and release run on a
            // background executor rather than the caller's thread.
            YYTaskExecutor.execute(Runnable {
                val start = System.currentTimeMillis()

                videoExportCopy!!.cancel()

                videoExportCopy.release()

                Logger.i(TAG, "Cancel Finish " + (System.currentTimeMillis() - start))
            })
            Logger.i(TAG, "cancel ??")
        }
    }

    override fun exportByOutputInfo(videoOutputInfoPath: String?, sourcePath: String, listener: IVideoWatermarkService.ExportListener?) {
        // Picks the result from the output path's type. An empty path or an unknown type returns
        // the source unchanged, and the given listener is called directly instead of the
        // registered listeners.
        if (videoOutputInfoPath == null || TextUtils.isEmpty(videoOutputInfoPath)) {

            listener?.onSuccess(File(sourcePath))
        } else if (FileUtil.isJpeg(videoOutputInfoPath) || FileUtil.isPng(videoOutputInfoPath)) {

            if (FileUtil.isImage(sourcePath)) {
                listener?.onSuccess(File(sourcePath))
            } else {
                // A still image is requested from a video source, and the listener gets the saved
                // frame path or the error.
                VideoFrameHelper().saveVideoFrame(videoOutputInfoPath, sourcePath)
                    .subscribe(Consumer<String> { s -> listener?.onSuccess(File(s)) }, Consumer<Throwable> { throwable ->
                        listener?.onError(throwable)

                        throwable.printStackTrace()
                    })
            }
        } else if (FileUtil.isGif(videoOutputInfoPath)) {
            // A GIF is written under localVideoPath with a generated name. Both outcomes release
            // the helper and post to the main thread.
            var dirFile = File(BasicConfig.getInstance().localVideoPath + BasicConfig.getGifFileName())
            val finalAbsolutePath = dirFile.absolutePath
            val helper = VeFFMpegHelper()
            helper.videoToGif(sourcePath, finalAbsolutePath)
            helper.setMediaListener(object : IMediaListener {
                override fun onError(code: Int, message: String) {
                    helper.release()
                    YYTaskExecutor.postToMainThread(Runnable { listener?.onError(Throwable(message)) })
                    Logger.w(VideoWatermarkService.TAG, "on error, code = $code, message = $message")
                }

                override fun onEnd() {
                    Logger.w(VideoWatermarkService.TAG, "video to gif finish.")
                    helper.release()
                    YYTaskExecutor.postToMainThread(Runnable { listener?.onSuccess(File(finalAbsolutePath)) })
                }

                override fun onExtraInfo(code: Int, extra: String) {

                }

                override fun onProgress(progress: Float) {

                }
            })
        } else {
            listener?.onSuccess(File(sourcePath))
        }
    }

    companion object {
        private const val TAG = "VideoWatermarkService"
    }
}
