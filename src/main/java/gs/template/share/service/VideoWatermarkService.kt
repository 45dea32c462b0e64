/*
 * Produces a watermarked copy and an "ins" resized copy of a video with the VideoExport SDK, and
 * copies results into the device gallery. A caller runs init to fix the original, marked and ins
 * file paths, then calls an export method; a non-empty target is reported at once, otherwise
 * exportVideo builds an RxJava chain that probes the source, builds and configures a VideoExport,
 * and adds effects on an IO thread, then starts the export on the main thread. The SDK listener
 * renames the temporary output into place and reports to the registered listeners, which are only
 * touched on the main thread. curExportingFile marks the one running export and is cleared on end,
 * error or cancel.
 */
package gs.template.share.service

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils

import com.ycloud.api.media.MediaProbe
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.VideoExport

import gs.template.share.config.EncodeParamConfig
import gs.template.share.util.FFmpegGifConverter
import gs.template.share.util.VideoFrameHelper
import gs.template.share.util.WatermarkMaskManager
import gs.template.util.BasicConfig
import gs.template.util.BitmapUtil
import gs.template.util.FileUtil
import tv.athena.config.manager.AppConfig as GSAppConfig
import gs.template.util.IActivityLifecycleService
import gs.template.util.http.DiskCache
import gs.template.util.log.MLog
import gs.template.util.taskexecutor.YYTaskExecutor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.io.File
import java.io.IOException
import java.util.LinkedList

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

/**
 * Holds per-session state in plain fields, so init must run before the export methods, which
 * dereference mMarkedVideoFile and mInsMarkedVideoFile with !!.
 */
@ServiceRegister
class VideoWatermarkService : IVideoWatermarkService {

    companion object {
        private const val TAG = "VideoWatermarkService"
        /**
         * Bit flags combined with or: TYPE_MARKED or TYPE_INS_RESIZE is 3, and each step later
         * tests its own bit with and.
         */
        private const val TYPE_MARKED = 1
        private const val TYPE_INS_RESIZE = 2
    }

    /**
     * Set only while an SDK export is running; cancel uses it to decide whether there is anything
     * to stop.
     */
    private var videoExport: VideoExport? = null


    private var mOriginalVideoFile: File? = null
    private var mMarkedVideoFile: File? = null
    private var mInsMarkedVideoFile: File? = null

    override fun getOriginalVideoFile(): File? = mOriginalVideoFile

    override fun getMarkedVideoFile(): File? = mMarkedVideoFile

    override fun getInsMarkedVideoFile(): File? = mInsMarkedVideoFile

    /**
     * Duration passed to the watermark; initSrcMediaInfo overwrites it with the probed duration
     * times 1000.
     */
    private var videoDuring: Int = 0
    private var needResizeInsVideo: Boolean? = null

    /**
     * Bitrate handed to the SDK, reset to 2.5 and then replaced by the probed value on each
     * export.
     */
    private var originalBitrate: Float = 2.5f
    private var dcimFile: File? = null
    /**
     * Non-null while an export runs; exportVideo returns without any callback if it is already
     * set.
     */
    private var curExportingFile: File? = null

    override fun getExportingFile(): File? = curExportingFile


    /**
     * When true, a finished export whose target is the marked file is also copied to the gallery
     * folder.
     */
    private var needSaveVideoToDCIM = false
    private var markedDispose: Disposable? = null


    /**
     * Returns without touching any field when both files are null or empty, so earlier paths stay
     * in place.
     */
    override fun init(originalVideoFile: File?, markedVideoFile: File?, during: Int) {
        if ((originalVideoFile == null || originalVideoFile.length() == 0L) &&
            (markedVideoFile == null || markedVideoFile.length() == 0L)
        ) {
            Logger.e(TAG, "Video File Not Exists!")
            return
        }

        mOriginalVideoFile = originalVideoFile

        // With no marked file given, the target sits beside the original: /a/v.mp4 gives
        // /a/export_v.mp4.
        mMarkedVideoFile = markedVideoFile ?: File(
            originalVideoFile!!.parentFile,
            "export_${originalVideoFile.name}"
        )

        // Only .mp4 and .m4a targets get a separate ins file, e.g. export_v.mp4 gives
        // ins_export_v.mp4; any other target is not transcoded, so both the marked and the ins
        // paths point at the existing original (when it exists) and are later reported as already
        // done.
        mMarkedVideoFile!!.name.let {
            if (it.endsWith(".mp4") || it.endsWith(".m4a")) {
                mInsMarkedVideoFile = File(
                    mMarkedVideoFile!!.parentFile,
                    "ins_${mMarkedVideoFile!!.name}"
                )
            } else {
                if (originalVideoFile?.exists() == true) {
                    mMarkedVideoFile = originalVideoFile
                }
                mInsMarkedVideoFile = mMarkedVideoFile
                Logger.i(TAG, "File $mMarkedVideoFile is Not Video Skip!")
            }
        }


        this.videoDuring = during
        // Reset so the next probe runs in initSrcMediaInfo.
        needResizeInsVideo = null

        Logger.i(
            TAG,
            "Init File Path! OriginalVideo: $originalVideoFile \n MarkedVideoPath:${mMarkedVideoFile?.name} \n" +
                    " InsMarkedVideo: ${mInsMarkedVideoFile?.name}"
        )
    }

    override fun setNeedSaveDCIM(needSaveDCIM: Boolean) {
        this.needSaveVideoToDCIM = needSaveDCIM
        Logger.i(TAG, "Need Save to DCIM $needSaveDCIM")
    }


    /**
     * A non-empty marked file is reported as finished without exporting again; otherwise the
     * original is watermarked into it, and with neither present listeners get an error.
     */
    override fun exportMarkedVideo(biugoId: String) {
        mMarkedVideoFile?.let {
            if (it.length() > 0) {
                notifySuccess(it)
                return
            }
        }
        mOriginalVideoFile?.let {
            if (it.length() != 0L) {
                exportVideo(TYPE_MARKED, biugoId, it, mMarkedVideoFile!!)
                return
            }
        }
        notifyError(IllegalStateException("Original Video NOT Exist! $mOriginalVideoFile"))
    }

    /**
     * Prefers the original, applying watermark and ins resize in one pass, and falls back to the
     * already watermarked file, where only the resize is applied so the watermark is not added
     * twice.
     */
    override fun exportInsMarkedVideo(biugoId: String) {
        mInsMarkedVideoFile?.let {
            if (it.length() > 0) {
                notifySuccess(it)
                return
            }
        }

        mOriginalVideoFile?.let {
            if (it.length() > 0) {
                Logger.i(TAG, "ExportInsMarkedVideo From Original Video ${it.name}")
                exportVideo(
                    TYPE_MARKED or TYPE_INS_RESIZE,
                    biugoId,
                    it,
                    mInsMarkedVideoFile!!
                )
                return
            }
        }
        mMarkedVideoFile?.let {
            if (it.length() > 0) { // 从加完水印后的视频中生成ins
                Logger.i(TAG, "ExportInsMarkedVideo From Marked Video ${it.name}")
                exportVideo(
                    TYPE_INS_RESIZE,
                    biugoId,
                    it,
                    mInsMarkedVideoFile!!
                )

                return
            }
        }
        Logger.i(TAG, "ExportInsMarkedVideo Failed Original Video Not Exist")
        notifyError(IllegalStateException("Original Video NOT Exist! $mOriginalVideoFile"))
    }

    /**
     * Export Video 回调监听
     * ON_MAIN_THREAD
     */
    private val listeners = LinkedList<IVideoWatermarkService.ExportListener>()
    /**
     * The listener list is only read and written on the main thread; calls from other threads
     * re-post themselves there, and duplicates are ignored.
     */
    override fun addListener(listener: IVideoWatermarkService.ExportListener?) {
        if (listener == null) return
        if (YYTaskExecutor.isMainThread()) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
            Logger.i(TAG, "AddListener: $listener")
        } else {
            YYTaskExecutor.postToMainThread {
                addListener(listener)
            }
        }
    }

    override fun removeListener(listener: IVideoWatermarkService.ExportListener?) {
        if (listener == null) return

        if (YYTaskExecutor.isMainThread()) {
            listeners.remove(listener)
            Logger.i(TAG, "Remove Listener: $listener")
        } else {
            YYTaskExecutor.postToMainThread {
                removeListener(listener)
            }
        }
    }

    /**
     * Posted so that every callback reaches listeners on the main thread, whatever thread the SDK
     * reports from.
     */
    private fun notifySuccess(file: File) {
        YYTaskExecutor.postToMainThread {
            listeners.forEach {
                it.onSuccess(file)
            }
        }
    }

    private fun notifyError(tr: Throwable) {
        YYTaskExecutor.postToMainThread {
            listeners.forEach {
                it.onError(tr)
            }
        }
    }

    private fun notifyProgress(progress: Int) {
        YYTaskExecutor.postToMainThread {
            listeners.forEach {
                it.onProgress(progress)
            }
        }
    }


    /**
     * Writes the bitmap to the local video folder under the cover file name and registers it with
     * the gallery; returns null for a null or recycled bitmap.
     */
    override fun saveBitamp2DCIMSync(bitmap: Bitmap?): String? {
        if (bitmap != null && !bitmap.isRecycled) {
            // save cover
            val file =
                File(BasicConfig.getInstance().localVideoPath!! + BasicConfig.getVideoCoverFilenName())
            BitmapUtil.saveBitmap(bitmap, file.absolutePath)
            addMediaFileToGallery(file)
            return file.getAbsolutePath()
        }
        return null


    }

    override fun copy2DCIM(videoFile: File) {
        dcimFile?.let {
            // Treats an earlier gallery copy of the same byte length as identical and skips the
            // copy.
            if (it.length() == videoFile.length()) {
                Logger.i(TAG, "DICM File is Same , Skip copy?")
                return
            }
        }

        // The copy and gallery insert run on an IO thread; a missing source or failed copy ends in
        // CopyErrorLogger, and dcimFile is only updated on success.
        Observable.just(videoFile)
            .map {
                val file = File(
                    BasicConfig.getInstance().localVideoPath!! + BasicConfig.getVideoFilenName()
                )

                copyFileImpl(it, file)
                addMediaFileToGallery(file)
                file
            }

            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({
                dcimFile = it
                Logger.i(TAG, "Copy VideoFile Success! $it")
            }, CopyErrorLogger)

    }

    /**
     * Save File
     */
    @Throws(IOException::class)
    private fun copyFileImpl(file: File, dstFile: File) {
        if (!file.exists()) {
            throw IOException("File NOT exist! ${file.absolutePath}")
        }

        // Creates missing parent folders so the copy does not fail on a fresh install path.
        dstFile.parentFile.run {
            if (!exists()) {
                mkdirs()
            }
        }
        FileUtil.copyFile(file, dstFile)
    }


    /**
     * Adds the file to the system gallery.
     */
    @Throws(Exception::class)
    fun addMediaFileToGallery(file: File) {
        // Throws for a missing file, so callers on the Rx chain route this to their error handler.
        if (!file.exists()) {
            throw IOException("File NOT exist! ${file.absolutePath}")
        }
        // 其次把文件插入到系统图库
        val acontext = BasicConfig.getInstance().appContext
        val contentResolver = acontext.contentResolver
        // Only the ".mp4" suffix counts as video; other files go into the image table.
        val mimeType = if (file.name.endsWith(".mp4")) {
            "video/*"
        } else {
            "image/*"
        }
        // Inserts a media row pointing at the file path, then the scan broadcast below asks the
        // scanner to index the same file.
        if (contentResolver != null) {
            // insert data
            val values = ContentValues()
            values.put(MediaStore.Video.Media.TITLE, file.name)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Video.Media.DATA, file.absolutePath)
            values.put(MediaStore.Video.Media.SIZE, file.length())
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            // The table follows the mime type chosen above, so a .png lands in the images table
            // even though video column names are used.
            val tableUri = if (mimeType == "video/*") {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            contentResolver.insert(tableUri, values)
        }

        //最后通知图库更新

        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        // The scan intent needs a file URI of the saved file.
        scanIntent.data = Uri.fromFile(file)
        acontext.sendBroadcast(scanIntent)

    }


    /**
     * 启动转换
     * @param videoSceneType
     * @param biugoId 官方加水印ID
     * @param srcFile
     * @param exportFile
     */
    private fun exportVideo(
        videoSceneType: Int,
        biugoId: String,
        srcFile: File,
        exportFile: File
    ) {
        // Allows only one export at a time; a second request while one runs gets no success or
        // error callback.
        if (curExportingFile != null) {
            return
        }
        // Switches the SDK from low-memory mode for the export; every path that ends the export
        // must call recoverSDKMemoryMode.
        saveSDKMemoryMode()
        MLog.info(TAG, "Start Export @$biugoId Video $srcFile -> $exportFile")
        // Set before the async chain starts so a repeated call right after this one is already
        // rejected.
        curExportingFile = exportFile

        // 切片 （获取Bitrate）
        markedDispose = Observable.just(srcFile)
            .doOnNext {
                // Probes the source on the IO thread to fill videoDuring and originalBitrate
                // before the export instance reads them.
                initSrcMediaInfo(it)
            }
            .map {
                // A null instance means the SDK reported low memory; the exception sends the chain
                // to the error handler below.
                createVideoExportInstance(videoSceneType, srcFile, exportFile)
                    ?: throw IllegalStateException("Create Video Export Failed")
            }
            .doOnNext {
                // Stored early so cancel can stop this instance even before its export has
                // started.
                videoExport = it
            }
            .doOnNext { videoExportTask ->
                // 加官方水印
                if (videoSceneType and TYPE_MARKED == TYPE_MARKED) {
                    // Only when the TYPE_MARKED bit is set: type 3 and 1 equals 1, but type 2 and
                    // 1 is 0, so a resize of the marked file skips it.
                    WatermarkMaskManager.getInstance().addOfficialWatermark(
                        videoExportTask.getPlayerFilterSessionWrapper(),
                        BasicConfig.getInstance().appContext,
                        biugoId,
                        videoDuring.toDouble()
                    )
                }
            }
            .doOnNext { videoExportTask ->
                // ins 效果
                if (videoSceneType and TYPE_INS_RESIZE == TYPE_INS_RESIZE) {
                    // Enables ins resize and re-extracts the blur effect from assets each time
                    // before applying its effect file at full strength; a failed extraction throws
                    // and ends the chain.
                    videoExportTask.setInsResize(1.0f)
                    val effectSaveDir = getEffectSaveDir("SodaInsBlurEffect")
                    recopyEffectFile(effectSaveDir, "stackblur.zip")
                    videoExportTask.getPlayerFilterSessionWrapper().applyEffectFile("$effectSaveDir/effect0.ofeffect", 1.0f)
                }
            }

            .subscribeOn(io.reactivex.schedulers.Schedulers.io()) // Important!!
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Start Export
                it.export()
                // Reports 0 so listeners can show progress before the SDK sends its first update.
                notifyProgress(0)
            }, {
                // Undoes the state set at the start so a later export can run and the SDK memory
                // mode is restored.
                recoverSDKMemoryMode()
                curExportingFile = null
                notifyError(it)
            })


    }

    /**
     * Thread IO
     */
    private fun initSrcMediaInfo(videoFile: File) {
        // Skips the probe only when a probe already ran and videoDuring is still zero or below;
        // otherwise the source is probed again.
        if (needResizeInsVideo != null && videoDuring <= 0) {
            return
        }

        val videoMediaMuxerInfo = MediaProbe.getMediaInfo(videoFile.absolutePath, false)
        // The 0.8 ratio chooses the case: 720x1280 gives 0.5625 and needs resizing, 1080x1080
        // gives 1.0 and does not; a failed probe counts as needing it.
        if (videoMediaMuxerInfo != null &&
            videoMediaMuxerInfo.width.toFloat() / videoMediaMuxerInfo.height > 0.8
        ) {
            // 宽高比大于0.8时不需要ins缩放
            this.needResizeInsVideo = false
            MLog.info(TAG, "Skip export video!")

        } else {
            this.needResizeInsVideo = true
        }
        originalBitrate = 2.5f // 默认的Bitrate 2.5Mbps

        videoMediaMuxerInfo?.let {
            this.videoDuring = (it.duration * 1000).toInt()
            // Converts the probed bitRate to the value given to setBitrate: 3145728 / 1024 /
            // 1024.0 gives 3.0; a zero or negative rate keeps 2.5.
            this.originalBitrate = if (it.bitRate > 0) {
                it.bitRate / 1024 / 1024.0f
            } else {
                2.5f
            }

            MLog.info(
                TAG,
                "Src video During $videoDuring BitRate: ${videoMediaMuxerInfo.bitRate}"
            )
        }
    }


    /**
     * Thread: IO
     */
    private fun createVideoExportInstance(
        videoScenaType: Int,
        srcFile: File,
        exportFile: File
    ): VideoExport? {
        val context = BasicConfig.getInstance().appContext
        val path = srcFile.absolutePath
        // Exports into tmp_<name> beside the target so a partial file never sits at the final
        // path; a leftover one is deleted first.
        val tmpFile = getTmpExportFile(exportFile)
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
        // Large frames are turned on only for the ins resize and are switched off again on both
        // paths below.
        if (videoScenaType and TYPE_INS_RESIZE == TYPE_INS_RESIZE) {
            com.ycloud.api.common.MemoryMode.setLargeFrames(true)
        }
        val exportInstance = VideoExport(
            context,
            path,
            tmpFile.absolutePath,
            null
        )

        // On low memory the top activity is closed and the instance released, and null tells the
        // caller to fail the export.
        if (com.ycloud.api.common.MemoryMode.isOutOfMemory()) {
            // 关闭最上层的Activity并放弃导出
            val activity =
                tv.athena.core.axis.Axis.getService(IActivityLifecycleService::class.java)
            if (activity != null && activity.getActivities().size > 0) {
                val activity1 = activity.getActivities().get(activity.getActivities().size - 1)
                activity1.finish()
            }
            exportInstance.release()
            com.ycloud.api.common.MemoryMode.setLargeFrames(false)
            return null
        }
        com.ycloud.api.common.MemoryMode.setLargeFrames(false)

        // Defaults for when the config lookup returns null; a config present replaces both values.
        var codecLevel = 22
        var maxBitrateInK = 2500 // 2.5Mbps
        val doConfig = GSAppConfig.get(
            "sdk_encode_param",
            EncodeParamConfig::class.java,
            EncodeParamConfig()
        )
        doConfig?.let {
            codecLevel = it.codecLevel
            maxBitrateInK = it.maxBitrate
        }
        Logger.i(TAG, "Export Video Bitrate: $originalBitrate  Config Bitrate:${maxBitrateInK / 1000.0f}")

        // codecLevel is passed as the CRF; the bitrate comes from the probe, not the config.
        exportInstance.setCrf(codecLevel)
        // 原视频码率
        exportInstance.setBitrate(originalBitrate)

        exportInstance.setMediaListener(object : IMediaListener {
            override fun onProgress(progress: Float) {
                MLog.info(TAG, "export Video onProgress : $progress")
                // The SDK reports progress as a fraction, so 0.42 is sent to listeners as 42.
                notifyProgress((progress * 100).toInt())
            }

            // Releases the instance, restores memory mode and deletes the partial output before
            // reporting, then frees the slot for a new export.
            override fun onError(errorType: Int, s: String) {
                MLog.warn(TAG, "export Video onError :  errorType $errorType s =$s")
                recoverSDKMemoryMode()

                exportInstance.cancel()
                exportInstance.release()
                videoExport = null

                // Clean Tmp File
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
                notifyError(IllegalStateException("Export Failed! errorType $errorType $s"))


                curExportingFile = null
            }

            override fun onEnd() {
                recoverSDKMemoryMode()
                exportInstance.cancel()
                exportInstance.release()
                videoExport = null


                MLog.info(
                    TAG,
                    "Export Video Success! File Size: ${srcFile.length()} -> ${tmpFile.length()}"
                )
                // Moving the temp output to the final name is what makes the file count as done;
                // later export calls see a non-empty target and skip the work.
                val rename = tmpFile.renameTo(exportFile)

                MLog.info(TAG, "Export Video Success! Rename result: $exportFile $rename")
                if (rename) {
                    if (needSaveVideoToDCIM) {
                        // Only the marked file is auto-copied to the gallery; an ins export is
                        // not, even with the flag on.
                        if (exportFile == mMarkedVideoFile) {
                            copy2DCIM(exportFile)
                            Logger.i(TAG, "Auto Copy Video 2 DCIM")
                        }
                    }
                    notifySuccess(exportFile)
                } else {
                    notifyError(IllegalStateException("Rename Failed! ${tmpFile.absolutePath}"))
                }

                curExportingFile = null
            }

            override fun onExtraInfo(extraNum: Int, extraInfo: String?) {}
        })


        return exportInstance
    }

    /**
     * 覆盖拷贝资源文件
     */
    private fun recopyEffectFile(saveDir: String, assetResName: String) {
        // Deletes the target folder first so the assets are always freshly extracted; if the
        // folder is missing afterwards the throw stops the export chain.
        FileUtil.deleteFile(saveDir)
        val context = BasicConfig.getInstance().appContext
        FileUtil.copyAssetsAndUnZip(context, assetResName, saveDir)
        if (!File(saveDir).exists()) {
            MLog.info(TAG, "Copy Effect $assetResName Error")
            throw RuntimeException(
                "Copy " + assetResName + " Failed! "
                        + saveDir + " is NOT FOUND!"
            )
        }
        MLog.info(TAG, "Copy Effect $assetResName Success")
    }


    private fun getShareEffectDir(): String {
        val context = BasicConfig.getInstance().appContext
        // Effects are kept in the app's disk cache under "effect", created on demand.
        val dir = DiskCache.getCacheDir(context, "effect")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    private fun getEffectSaveDir(effectFileName: String): String {
        return "${getShareEffectDir()}/$effectFileName"
    }


    /**
     * Temp name for a target: /a/export_v.mp4 gives /a/tmp_export_v.mp4.
     */
    private fun getTmpExportFile(file: File): File {
        return File(file.parentFile, "tmp_${file.name}")
    }

    private var previousMemoryMode: Int = 0

    /**
     * Records a previous mode of 1 and switches to normal mode; any other mode leaves the field
     * unchanged.
     */
    private fun saveSDKMemoryMode() {
        if (com.ycloud.api.common.MemoryMode.getMode() == 1) {
            this.previousMemoryMode = 1
            com.ycloud.api.common.MemoryMode.useNormalMode()
        }
    }


    /**
     * Restores low-memory mode only if saveSDKMemoryMode recorded it, then sets -1 so a second
     * call does nothing.
     */
    private fun recoverSDKMemoryMode() {
        if (this.previousMemoryMode == 1) {
            com.ycloud.api.common.MemoryMode.useLowMemoryMode()
        }
        this.previousMemoryMode = -1
    }

    /**
     * Export Video
     */
    override fun cancel() {
        // Does nothing unless an SDK instance exists; the Rx chain is disposed and state cleared
        // at once, so a new export can start right away.
        videoExport?.let {
            markedDispose?.dispose()
            curExportingFile = null
            videoExport = null

            // The SDK cancel and release run on a background executor and the time they take is
            // logged.
            YYTaskExecutor.execute {
                val startTime = System.currentTimeMillis()
                it.cancel()
                it.release()
                Logger.i(TAG, "Cancel Finish ${System.currentTimeMillis() - startTime}")
            }


            Logger.i(TAG, "cancel ??")
        }
    }


    /**
     * 对图片和视频进行水位合成
     * 目前图片类型回传的是原图，暂时没有加水印
     * */
    override fun exportByOutputInfo(
        outputType: String?, sourcePath: String, exportListener: IVideoWatermarkService.ExportListener?
    ) {
        // A null or empty output type, or a type that is neither image nor GIF, returns the source
        // file as is.
        if (outputType != null && !TextUtils.isEmpty(outputType)) {
            if (FileUtil.isJpeg(outputType) || FileUtil.isPng(outputType)) {
                // An image source is returned unchanged, with no watermark added.
                if (FileUtil.isImage(sourcePath)) {
                    // TODO watermark
                    // 待完善，暂时对图片没有加水印及截取缩略图，直接回调用源图
                    exportListener?.onSuccess(File(sourcePath))
                } else {
                    // A video source with an image output type yields its first frame saved as a
                    // new file, reported through the given listener only.
                    VideoFrameHelper().saveFirstFrameToLocal(outputType, sourcePath).subscribe({ newAlbumFile ->
                        exportListener?.onSuccess(File(newAlbumFile))
                    }, {
                        exportListener?.onError(it)
                        it.printStackTrace()
                    })
                }
            } else {
                if (FileUtil.isGif(outputType)) {
                    // video to gif
                    val dstGifPath =
                        BasicConfig.getInstance().localVideoPath + BasicConfig.getGifFileName()
                    // The GIF goes to the local video folder under the GIF file name.
                    val dstFile = File(dstGifPath)
                    val absolutePath = dstFile.absolutePath
                    val converter = FFmpegGifConverter()
                    converter.setMediaListener(object : IMediaListener {
                        override fun onProgress(progress: Float) {}

                        override fun onError(errorType: Int, s: String) {
                            // The converter is released on both error and end, and results are
                            // posted to the main thread.
                            converter.release()
                            YYTaskExecutor.postToMainThread(Runnable {
                                exportListener?.onError(
                                    Throwable(
                                        (s)
                                    )
                                )
                            })

                            Logger.w(
                                TAG,
                                "on error, code = $errorType, message = $s"
                            )
                        }

                        override fun onEnd() {
                            Logger.w(TAG, "video to gif finish.")
                            converter.release()
                            YYTaskExecutor.postToMainThread {
                                exportListener?.onSuccess(File(absolutePath))
                            }
                        }

                        override fun onExtraInfo(extraNum: Int, extraInfo: String) {}
                    })
                    // Started after the listener is set, so a quick conversion cannot end unheard.
                    converter.convertToGif(sourcePath, absolutePath)
                } else {
                    exportListener?.onSuccess(File(sourcePath))

                }

            }

        } else {
            exportListener?.onSuccess(File(sourcePath))
        }
    }
}
