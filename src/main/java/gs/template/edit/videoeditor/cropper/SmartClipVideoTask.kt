/*
 * Cuts a set of video and image inputs into clips whose lengths follow a list of target durations,
 * writes each clip to an MP4 file and emits the finished clips as one list. startClip reads each
 * input's metadata, and calcateClipList spreads the target lengths over the inputs; a random start
 * point is then drawn inside each input's share of its timeline. The clips are made one at a time
 * on an IO thread. videoClip cuts videos with a decoder-based clipper or a muxer, and imageToVideo
 * turns an image into a clip, either on its own or by putting it into an effect template whose
 * background video is cut, exported with an effect filter and then restored from a backup. Between
 * clips, adjustTime carries how far the previous output ran past its requested length, and the
 * next clip is shortened by that amount when it fits.
 */
package gs.template.edit.videoeditor.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.Pair
import com.ycloud.api.common.MemoryMode
import com.ycloud.api.process.ImagesToVideo
import com.ycloud.api.process.VideoExport
import com.ycloud.api.process.IMediaListener
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.util.EffectImageUtil
import gs.template.edit.videoeditor.util.VideoClipper
import gs.template.edit.videoeditor.util.VideoUtils
import gs.template.util.AppCacheFileUtil
import gs.template.util.FileUtil
import gs.template.util.bitmap.BitmapUtils
import gs.template.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds the Context that ImagesToVideo and VideoExport need; adjustTime lives on the instance, so
 * two runs on one instance would share it.
 */
class SmartClipVideoTask(val context: Context) {

    /**
     * Folder for the output clips; startClip creates it before planning, and each output name
     * joins a random number in 0..32767 with the current time in milliseconds.
     */
    private val savePath = Environment.getExternalStorageDirectory().toString() + "/biugo/.clipvideo"
    /**
     * Instance state that is reset at the start of each run in startClip, so the overshoot of one
     * run does not carry into the next run on the same task.
     */
    private var adjustTime = 0L



    /**
     * Images get a duration of 0 and a clip range that starts at 0, and are rendered to video
     * instead of being cut.
     */
    enum class InputMediaType{
        TYPE_VIDEO,
        TYPE_IMAGE
    }
    /**
     * 开始裁剪
     */
    fun startClip(config: ClipVideoConfig, inputBean: InputBean?, resPath: String?): Observable<ArrayList<ClipVideoInfo>>? {
        //根据设定的规则生成待裁剪结构
        return Observable.create(object : ObservableOnSubscribe<ArrayList<ClipVideoInfo>>{
            // Runs on an IO thread and blocks it on each clip in turn, then emits the finished
            // list once and completes; failed clips are logged and left out, so the list can be
            // shorter than config.clipList and no error is emitted.
            override fun subscribe(emitter: ObservableEmitter<ArrayList<ClipVideoInfo>>) {
                adjustTime = 0L
                val inputInfos  = ArrayList<InputVideoInfo>()
                for (inputPath: String in config.inputList){
                    // Inputs whose metadata can't be read come back null and are skipped, so they
                    // get no clips.
                    createInputVideoInfo(inputPath, config)?.let {
                        inputInfos.add(it)
                        it.duration
                    }
                }

                for (info in inputInfos){
                    MLog.w(TAG, "duration = ${info.duration}")
                }
                tv.athena.util.file.FileUtils.createDir(savePath)
                val clipVideoInfos = ArrayList<ClipVideoInfo>()
                // Afterwards inputInfos holds each input once, each with a clipMap from target
                // index to length in ms; an input given no target has an empty map and yields no
                // clips.
                calcateClipList(inputInfos, config.clipList)
                for (inputVideo in inputInfos){
                    // timeSum is the total length asked of this input across all the targets it
                    // was given.
                    var timeSum = 0L
                    for (entry in inputVideo.clipMap.entries){
                        timeSum += entry.value
                    }
                    var start: Int
                    var end: Int
                    var span = 0f
                    for (entry in inputVideo.clipMap.entries){
                        var percent: Float = entry.value / timeSum.toFloat()
                        if(inputVideo.type == InputMediaType.TYPE_IMAGE){
                            start = 0
                            end = 0
                        }else {
                            // When the requested total reaches the video's length, each clip may
                            // start anywhere that leaves room for its length; e.g. a 5000 ms video
                            // asked for 3000 twice draws both starts from 0..2000.
                            if(timeSum >= inputVideo.duration){
                                start = 0
                                end = (inputVideo.duration - entry.value).toInt()
                            }else{
                                // Otherwise the video is split into consecutive shares in
                                // proportion to each length, and each clip starts early enough to
                                // end inside its share: for 10000 ms with 2000 then 3000 (timeSum
                                // 5000), starts come from 0..2000, then from 4000..7000.
                                start = (span * inputVideo.duration).toInt()
                                end = ((span + percent) * inputVideo.duration - entry.value).toInt()
                            }
                        }

                        // The range is [start, start + length] in ms, so its length equals the
                        // target exactly, which the matching loop below relies on.
                        var startK = randInt(start, end)
                        var range: Pair<Long, Long> = Pair(startK.toLong(),startK.toLong()+entry.value)

                        var imageEffect: InputBean.ImageEffect? = null
                        //如果使用的是图片素材， 则随机选择图片特效
                        if(inputVideo.type == InputMediaType.TYPE_IMAGE) {
                            inputBean?.let {
                                if(it.imageEffect != null){
                                    // With an empty effect list, randInt(0, -1) returns 0 and
                                    // getOrNull gives null, so the image is rendered without an
                                    // effect.
                                    var index = randInt(0,it.imageEffect.size - 1)
                                    imageEffect = it.imageEffect.getOrNull(index)
                                }
                            }
                        }
                        val path = (savePath + File.separator + randInt(0, 0x7fff) + System.currentTimeMillis() + ".mp4")
                        // entry.key, the target's index, fills the index slot, and
                        // config.clipList.size is passed as the clip count.
                        val clipVideoInfo = ClipVideoInfo(inputVideo, range, path, imageEffect, resPath, entry.key, config.clipList.size)  //传递数据
                        clipVideoInfos.add(clipVideoInfo)
                        span += percent
                    }
                }

                // Sorted by ClipVideoInfo's own ordering, which decides which clip is picked first
                // when several have the same length.
                Collections.sort(clipVideoInfos) //排序
                val finishList = ArrayList<ClipVideoInfo>()
                var index = AtomicInteger()
                // Targets are handled in config order; for each one, the first remaining clip with
                // exactly that length is made and then removed, so equal target lengths use
                // different clips, and a target with no matching clip is skipped.
                for (targetTime in config.clipList){
                    var removePos = -1
                    for (info in clipVideoInfos){
                        val duration = info.clipRange.second - info.clipRange.first
                        // The lengths compared here are unadjusted, since adjustClipTime changes a
                        // range only while that clip is being made.
                        if(targetTime == duration){
                            val latch = CountDownLatch(1)
                            // Replaces the target index set at construction with a 1-based count
                            // of the clips started in this run.
                            info.index = index.incrementAndGet()
                            // Shortens the end by the previous clip's overshoot; videoClip reads
                            // the range only when it is subscribed, so the shortened value is
                            // used.
                            adjustClipTime(info, true)
                            // videoClip delivers on the main thread, so these callbacks run there
                            // while this IO thread waits; the latch is counted down on success and
                            // on error, so the wait ends either way.
                            videoClip(info, config).subscribe(object : Consumer<ClipVideoInfo>{
                                override fun accept(t: ClipVideoInfo) {
                                    finishList.add(t)
                                    latch.countDown()
                                }
                            }, object : Consumer<Throwable>{
                                override fun accept(t: Throwable) {
                                    MLog.error(TAG, "clip fail", t.localizedMessage)
                                    latch.countDown()
                                }
                            })
                            // Waiting keeps the clips strictly one after another, so adjustTime
                            // and the template files under resPath serve one clip at a time; the
                            // latch also makes the main-thread additions to finishList visible
                            // here.
                            try {
                                latch.await()
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                            // Runs once the clip has finished: puts the range back to its target
                            // length and measures the new overshoot from the output file.
                            adjustClipTime(info, false)
                            removePos = clipVideoInfos.indexOf(info)
                            break
                        }
                    }
                    // Removing by position keeps a clip that was already used from matching a
                    // later target of the same length.
                    if (removePos >= 0) clipVideoInfos.removeAt(removePos)
                }
                // startClip sets no observeOn, so this runs on the IO thread unless the caller
                // switches threads.
                emitter.onNext(finishList)
                emitter.onComplete()
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }



    /**
     * Duration in milliseconds. Returns 0 if the file cannot be read, which adjustClipTime then clamps to no
     * overshoot.
     */
    private fun getVideoDuration(path: String): Long{
        var retriver: MediaMetadataRetriever? = null
        try {
            retriver = MediaMetadataRetriever()
            retriver.setDataSource(path)
            // A missing duration key or a non-numeric value throws here and ends in the catch.
            val duration = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            return duration
        }catch (e: Exception){
            e.printStackTrace()
            return 0
        }finally {
            retriver?.release()
        }
    }

    /**
     * Images get only their pixel size and a duration of 0; videos get their duration, their
     * displayed size and the config's decoder and audio flags. Any exception returns null, which
     * drops the input.
     */
    private fun createInputVideoInfo(path: String, config: ClipVideoConfig): InputVideoInfo?{
        if(FileUtil.isImage(path)){
            try {
                val options = BitmapFactory.Options()
                // Only the bounds are read, so no pixels are decoded.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                val width = options.outWidth
                val height = options.outHeight
                return InputVideoInfo(path, config.enableDecorder, config.removeAudio, 0, width, height, InputMediaType.TYPE_IMAGE)
            }catch (e: Exception){
                e.printStackTrace()
                return null
            }

        }

        var retriver: MediaMetadataRetriever? = null
        try {
            retriver = MediaMetadataRetriever()
            retriver.setDataSource(path)
            // A missing key or a non-numeric value in any of these reads throws, and the catch
            // returns null.
            val duration = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            var width = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            var height = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            var rotate = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
            // Swapped to the displayed orientation: a 1920x1080 stream tagged with rotation 90
            // gives width 1080 and height 1920.
            if(rotate == 90 || rotate == 270){
                val tempHeight = width
                width = height
                height = tempHeight
            }


            return InputVideoInfo(path, config.enableDecorder, config.removeAudio, duration, width, height, InputMediaType.TYPE_VIDEO)
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }finally {
            retriver?.release()
        }
    }

    /**
     * 根据目标时长列表，决定每个素材被使用的时长
     */
    private fun calcateClipList(inputVideoInfoList: ArrayList<InputVideoInfo>, clipList: List<Long>) {
        // Gives each target length, by its index, to one input. The working list acts as a pool,
        // and each match is removed from it, so inputs are taken in order before any is reused.
        // When no pooled input fits, every image and every video at least as long as the target is
        // appended and the match is tried once more; if that also fails, the target gets no input.
        val copyClipList = ArrayList<Long>()
        copyClipList.addAll(clipList)
        val originInputList = ArrayList<InputVideoInfo>()
        originInputList.addAll(inputVideoInfoList)
        // seleted holds the same objects as the input list; clipMap entries are written on these,
        // and at the end they replace the pool, so the caller sees each input once.
        val seleted = ArrayList<InputVideoInfo>()
        seleted.addAll(inputVideoInfoList)
        var duration = 0L
        for (info in inputVideoInfoList){
            duration += info.duration
        }

        var targetIndex = 0
        // Example: A is 5000 ms, B is 2000 ms, targets 3000, 3000, 1000. Target 0 takes A; target
        // 1 fails on B, the refill appends A only, and A takes it; target 2 takes B. A ends with
        // {0:3000, 1:3000} and B with {2:1000}.
        for (target in copyClipList){
            var value = target
            if(!checkMatchInfo(inputVideoInfoList, seleted, value, targetIndex)){
                for (input in originInputList){
                    if(input.type == InputMediaType.TYPE_IMAGE){
                        inputVideoInfoList.add(input)
                    }else{
                        if(input.duration >= value){
                            inputVideoInfoList.add(input)
                        }
                    }

                }
                checkMatchInfo(inputVideoInfoList, seleted, value, targetIndex)
            }
            targetIndex++
        }
        // The pool may still hold leftovers or refilled entries, so it is emptied and given back
        // the original inputs.
        inputVideoInfoList.clear()
        inputVideoInfoList.addAll(seleted)
    }

    /**
     * Takes the first pool entry that is an image, or a video at least time ms long, records time
     * under targetIndex on the matching selected input, removes it from the pool and returns true;
     * returns false when nothing fits.
     */
    private fun checkMatchInfo(inputVideoInfoList: ArrayList<InputVideoInfo>, selectList: ArrayList<InputVideoInfo>, time: Long, targetIndex: Int): Boolean {
        var iterator = inputVideoInfoList.iterator()
        while (iterator.hasNext()){
            val info = iterator.next()
            if(info.type == InputMediaType.TYPE_IMAGE){
                // The entry goes on the selected object with the same path, so two inputs that
                // share a path collect their entries on the first of them.
                var matchInfo = getInfo(info, selectList)
                matchInfo?.clipMap?.put(targetIndex, time)
                iterator.remove()
                //支持图片与视频的组合素材类型，不需要重新匹配样式
                return true
            }
            if (time <= info.duration){
                var matchInfo = getInfo(info, selectList)
                matchInfo?.clipMap?.put(targetIndex, time)
                iterator.remove()
                return true
            }
        }
        return false
    }

    /**
     * Matches by path, not by identity; returns the first selected input with that path, or null
     * when none has it.
     */
    private fun getInfo(inputInfo: InputVideoInfo, selectList: List<InputVideoInfo>): InputVideoInfo? {
        for (selected in selectList){
            if(selected.path == inputInfo.path){
                return  selected
            }
        }
        return null
    }

    /**
     * Uniform integer in [min, max] inclusive when max >= min: Math.random() * (max - min + 1)
     * stays below max - min + 1 and truncates to 0..max - min; e.g. randInt(4000, 7000) yields
     * 4000..7000.
     */
    private fun randInt(min: Int, max:Int): Int{
        return min + (Math.random() * (max - min + 1)).toInt()
    }

    /**
     * Emits clipInfo once its output file is written, or an error; the work runs on an IO thread
     * and the result is delivered on the main thread.
     */
    private fun videoClip(clipInfo: ClipVideoInfo, config: ClipVideoConfig): Observable<ClipVideoInfo>{
        return Observable.create(object: ObservableOnSubscribe<ClipVideoInfo>{
            override fun subscribe(emitter: ObservableEmitter<ClipVideoInfo>) {
                // Creates the output's parent folder if it is missing, before any writer opens the
                // file.
                val parent = File(clipInfo.outputPath)
                val parentFile =  parent.parentFile
                if(!parentFile.exists()){
                    parentFile.mkdirs()
                }
                MLog.w(TAG, clipInfo.toString())
                if(clipInfo.inputInfo.type == InputMediaType.TYPE_IMAGE){
                    imageToVideo(clipInfo, config, emitter)
                }else{
                    if(clipInfo.inputInfo.enableDecorder){
                        // The decoder route takes start and length in seconds: a range of (4500,
                        // 7500) becomes start 4.5 and length 3.0.
                        VideoClipper.VideoClipBuilder.newBuilder()
                                .setTime((clipInfo.clipRange.first.toFloat() / 1000), ((clipInfo.clipRange.second - clipInfo.clipRange.first).toFloat()) / 1000)
                                .setPaths(clipInfo.inputInfo.path, clipInfo.outputPath)
                                .setRemoveAudio(clipInfo.inputInfo.removeAudio)
                                .build()
                                .clip()
                                .subscribe(Consumer<Boolean> { t ->
                                    if (t) {
                                        emitter.onNext(clipInfo)
                                        emitter.onComplete()
                                    } else {
                                        emitter.onError(Throwable("clip fail"))
                                    }
                                })
                    }else {
                        try {
                            // The muxer route takes start and end in ms as Int and keeps audio
                            // unless removeAudio is set; success is emitted as soon as the call
                            // returns, and only an IOException becomes an error.
                            VideoUtils.genVideoUsingMuxer(clipInfo.inputInfo.path, clipInfo.outputPath,
                                    clipInfo.clipRange.first.toInt(), clipInfo.clipRange.second.toInt(), !clipInfo.inputInfo.removeAudio, true, emitter)
                            emitter.onNext(clipInfo)
                            emitter.onComplete()
                        } catch (e: IOException) {
                            emitter.onError(Throwable(e.message))
                            e.printStackTrace()
                        }
                    }

                }
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * With start = true, subtracts the carried overshoot from the end when it is no larger than
     * the clip; otherwise it resets the overshoot to 0 and leaves the range alone. With start =
     * false, it adds the same amount back, so the range again has its target length, then sets
     * adjustTime to the output's measured length minus that target, never below 0. Example: target
     * 2000 with 120 carried is cut as 1880; if the file measures 2050, the range returns to 2000
     * and 50 is carried forward.
     */
    private fun adjustClipTime(clipInfo: ClipVideoInfo, start: Boolean) {
        if (start) {
            if (adjustTime <= clipInfo.clipRange.second - clipInfo.clipRange.first) {
                clipInfo.clipRange = Pair(clipInfo.clipRange.first, clipInfo.clipRange.second - adjustTime)
            } else {
                // Resetting here means the later start = false step adds nothing back, which
                // matches the untouched range.
                adjustTime = 0
            }
        } else {
            clipInfo.clipRange = Pair(clipInfo.clipRange.first, clipInfo.clipRange.second + adjustTime)
            val duration = getVideoDuration(clipInfo.outputPath)
            adjustTime = duration - (clipInfo.clipRange.second - clipInfo.clipRange.first)
            if (adjustTime < 0) {
                adjustTime = 0
            }
        }
    }

    /**
     * 将图片素材转换为视频
     * 	如果存在clipInfo.imageEffect，则使用该特效作为图片视频转换的模板
     * 	如果不存在，则压缩图片后直接转换为视频
     * 	@param clipInfo 裁剪具体视频信息
     * 	@param config 裁剪配置信息
     * 	@param emitter 完成回调
     */
    private fun imageToVideo(clipInfo: ClipVideoInfo, config: ClipVideoConfig, emitter: ObservableEmitter<ClipVideoInfo>){
        MLog.w(TAG, "imageToVideo")
        val imageEffect = clipInfo.imageEffect
        if (imageEffect == null) {

            /**
             * 尝试对图片进行压缩
             */
            val dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP)

            // The temp copy keeps the source's format and is named by the current time inside the
            // TEMP cache folder.
            val format = BitmapUtils.getMimeType(clipInfo.inputInfo.path)
            val filePartName = dir.absolutePath
            var targetName: String
            if (format == Bitmap.CompressFormat.PNG) {
                targetName = filePartName + ".png"
                targetName = filePartName + File.separator + System.currentTimeMillis()
                // The scaled file is used only when scaling succeeds; otherwise the original image
                // path is rendered. The size argument is 1000.
                targetName = if (BitmapUtils.scaleImage2Png(clipInfo.inputInfo.path, targetName + ".png", 1000, true)){
                    targetName + ".png"
                } else {
                    clipInfo.inputInfo.path
                }
            } else {
                targetName = filePartName + ".jpg"
                targetName = filePartName + File.separator + System.currentTimeMillis()
                targetName = if (BitmapUtils.scaleImage2Jpeg(clipInfo.inputInfo.path, targetName + ".jpg", 1000, true)){
                    targetName + ".jpg"
                } else {
                    clipInfo.inputInfo.path
                }
            }
            var compressInfo: ClipVideoInfo? = null
            // The temp image is read again so the output size follows the scaled picture; if that
            // read fails, the original clipInfo and its size are used.
            val info = createInputVideoInfo(targetName, config)
            info?.let {
                compressInfo = ClipVideoInfo(it, clipInfo.clipRange, clipInfo.outputPath, clipInfo.imageEffect, clipInfo.resPath, clipInfo.index, clipInfo.clipCount)
            }
            /**
             * end 尝试对图片进行压缩
             */
            val videoTask = ImagesToVideo(context)
            // Output frame rate in frames per second.
            var fps = 30f
            videoTask.setFrameRate(fps)
            videoTask.setMediaListener(object : IMediaListener {
                override fun onProgress(p0: Float) {

                }

                // Signals the failure to videoClip's subscriber, which counts down startClip's
                // latch.
                override fun onError(p0: Int, p1: String?) {
                    MLog.w(TAG, "image to video failure. p0 = $p0, p1 = $p1")
                    emitter.onError(Throwable(p1))
                    emitter.onComplete()
                }

                override fun onEnd() {
                    MLog.w(TAG, "image to video finish.")
                    // The temp copy is deleted only when it differs from the source path, so the
                    // source image is kept.
                    if (targetName != clipInfo.inputInfo.path) tv.athena.util.file.FileUtils.deleteFile(targetName)
                    // Emits the original clipInfo, not the compressed copy, so callers keep the
                    // source path.
                    emitter.onNext(clipInfo)
                    emitter.onComplete()
                }

                override fun onExtraInfo(p0: Int, p1: String?) {

                }

            })
            val finalInfo = compressInfo?:clipInfo
            MLog.w(TAG, "使用压缩后的图片" + finalInfo + " 进行裁剪")
            // One image shown for clipRange.second / 1000 seconds; an image's range starts at 0,
            // so this is the clip length, e.g. 3000 gives 3.0 s.
            videoTask.setImageList(listOf(com.ycloud.api.config.ImageItem(finalInfo.inputInfo.path, finalInfo.clipRange.second / 1000f)))
            videoTask.setOutputSize(finalInfo.inputInfo.width, finalInfo.inputInfo.height)
            videoTask.setOutputFile(finalInfo.outputPath)
            videoTask.execute()
        } else {
            // The background video is copied aside first, because both cut routes below delete and
            // replace it; each handled failure below and the end of the export restore it from
            // this copy.
            backupBackgoundFile(clipInfo)
            var image = clipInfo.resPath + imageEffect.imagePath

            // imageFormat describes the template's image slot and is read before the slot is
            // deleted.
            val imageFormat = BitmapUtils.getMimeType(image)

            MLog.w(TAG, "replaceImage = $image")
            // The slot is removed and rewritten with the scaled input, so the effect shows the
            // user's picture.
            FileUtil.deleteFile(image)
            val inputImageFormat = BitmapUtils.getMimeType(clipInfo.inputInfo.path)
            val effectPath = clipInfo.resPath + imageEffect.effectPath
            val keyFrame = clipInfo.resPath + imageEffect.locusKeyframe
            MLog.w(TAG, "effectPath = $effectPath")
            val frameinfo = EffectImageUtil.parseImageList(effectPath)
            var frame = frameinfo.getOrNull(0)
            // The scale width is that of the effect's first frame entry, or the input's own width
            // when the list is empty.
            var width = if (frame != null) frame!!.width.toInt() else clipInfo.inputInfo.width
            // When the input's format already matches the slot's extension, it is scaled in that
            // format; otherwise it is converted to the slot's format read above, PNG or else JPEG.
            if (inputImageFormat == Bitmap.CompressFormat.PNG && image.endsWith(".png")) {
                BitmapUtils.scaleImage2Png(clipInfo.inputInfo.path, image, width)
            } else if (inputImageFormat == Bitmap.CompressFormat.JPEG && (image.endsWith(".jpg") || image.endsWith(".jpeg"))) {
                BitmapUtils.scaleImage2Jpeg(clipInfo.inputInfo.path, image, width)
            } else {

                if (imageFormat == Bitmap.CompressFormat.PNG) {
                    MLog.w(TAG, "输出图片类型为png，开始图片转换, src = ${clipInfo.inputInfo.path}, dest = $image")
                    BitmapUtils.scaleImage2Png(clipInfo.inputInfo.path, image, width)
                }else{
                    MLog.w(TAG, "输出图片类型为jpg，开始图片转换, src = ${clipInfo.inputInfo.path}, dest = $image")
                    BitmapUtils.scaleImage2Jpeg(clipInfo.inputInfo.path, image, width)
                }

            }

            // Clip length in ms, used for the effect timing and to cut the background; an image's
            // range starts at 0, so this equals the target length.
            val duration = (clipInfo.clipRange.second - clipInfo.clipRange.first).toInt()
            /**
             * 对特效配置文件进行时长等属性修改
             */
            EffectImageUtil.adjustEffect(effectPath, keyFrame, duration)
            val backgroundMp4 = clipInfo.resPath + imageEffect.backgroundPath
            MLog.w(TAG, "backgroundPath = $backgroundMp4")
            // The cut background is written beside the original with the length in its name, then
            // renamed over the background path once the cut succeeds.
            val clipVideo = clipInfo.resPath + "cliptime_" + duration + ".mp4" //添加需要裁剪的时长
            MLog.w(TAG, "start clip background video, clip time = $duration")
            // The decoder route cuts from 0 for duration seconds; the muxer route uses the range's
            // start and end in ms, which for an image are 0 and the length.
            if(clipInfo.inputInfo.enableDecorder){
                VideoClipper.VideoClipBuilder.newBuilder()
                    .setTime(0F, duration / 1000f)
                    .setPaths(backgroundMp4, clipVideo)
                    .build()
                    .clip()
                    .subscribe(Consumer<Boolean> { t ->
                        MLog.w(TAG, "clip background video : $t")
                        // The original background is replaced by the cut one before the export,
                        // which reads from the background path.
                        if (t) {
                            tv.athena.util.file.FileUtils.deleteFile(backgroundMp4)
                            tv.athena.util.file.FileUtils.renameFile(clipVideo, backgroundMp4)
                            videoAddEffect(clipInfo, emitter)
                        } else {
                            // Puts the full background back from the backup so the template is
                            // unchanged for the next clip.
                            restoreBackgoundFile(clipInfo)
                            emitter.onError(Throwable("clip fail"))
                            emitter.onComplete()
                        }
                    })
            }else{
                MLog.w(TAG, "clip background video start. using muxer clip")
                try {
                    VideoUtils.genVideoUsingMuxer(backgroundMp4, clipVideo, clipInfo.clipRange.first.toInt(),clipInfo.clipRange.second.toInt(), true, true, emitter)
                    MLog.w(TAG, "clip background video finish.")
                    tv.athena.util.file.FileUtils.deleteFile(backgroundMp4)
                    tv.athena.util.file.FileUtils.renameFile(clipVideo,backgroundMp4)
                    videoAddEffect(clipInfo, emitter)
                }catch (e: IOException){
                    MLog.w(TAG, "clip with excetion, msssage = " + e.message)
                    e.printStackTrace()
                    restoreBackgoundFile(clipInfo)
                    emitter.onError(Throwable(e.message))
                    emitter.onComplete()
                }
            }

        }
    }

    /**
     * The backup sits under resPath as backupvideo.mp4, and restoreBackgoundFile builds the same
     * two paths, so it undoes this copy.
     */
    private fun backupBackgoundFile(clipInfo: ClipVideoInfo) {
        val backup = clipInfo.resPath + File.separator + "backupvideo.mp4"
        var backgroundPath = clipInfo.resPath + clipInfo.imageEffect?.backgroundPath
        tv.athena.util.file.FileUtils.copyFile(backgroundPath, backup)

    }

    /**
     * Deletes whatever is at the background path and renames the backup onto it, which uses up the
     * backup; the result is only logged.
     */
    private fun restoreBackgoundFile(clipInfo: ClipVideoInfo) {
        val backup = clipInfo.resPath + File.separator + "backupvideo.mp4"

        var backgroundPath = clipInfo.resPath + clipInfo.imageEffect?.backgroundPath
        tv.athena.util.file.FileUtils.deleteFile(backgroundPath)
        val result = tv.athena.util.file.FileUtils.renameFile(backup, backgroundPath)
        MLog.w(TAG, "move file success = $result")
    }

    /**
     * Exports the cut background to clipInfo.outputPath through VideoExport with the effect filter
     * added, and on both end and error releases the exporter and restores the original background
     * before signalling the emitter.
     */
    private fun videoAddEffect(clipInfo: ClipVideoInfo, emitter: ObservableEmitter<ClipVideoInfo>) {
        MLog.w(TAG, "video add effect")
        MemoryMode.useNormalMode()
        val videoPath = clipInfo.resPath + clipInfo.imageEffect?.backgroundPath
        val beautyEditor = VideoExport(context.applicationContext, videoPath, clipInfo.outputPath, null)

        MemoryMode.setLargeFrames(false)

        beautyEditor.setCrf(22)

        // 2500 / 1000f evaluates to 2.5.
        beautyEditor.setBitrate(2500 / 1000f)

        val effectFilter = beautyEditor.playerFilterSessionWrapper
        //添加效果框特效
        val effectZOrder = effectFilter.addFilter(8, "-1")
        // Key 1 carries the effect folder under resPath; the update targets the filter by the
        // value addFilter returned.
        val params: MutableMap<Int, Any?> = HashMap<Int, Any?>()
        //设置效果框特效所在的目录
        params[1] = clipInfo.resPath + clipInfo.imageEffect?.effectPath
        effectFilter.updateFilterConf(effectZOrder, params)

        beautyEditor.setMediaListener(object: IMediaListener{
            override fun onExtraInfo(p0: Int, p1: String?) {

            }

            override fun onProgress(p0: Float) {
                MLog.w(TAG, "progress: $p0")
            }

            override fun onError(p0: Int, p1: String?) {
                MLog.w(TAG, "video add effect error, code = $p0, msaage = $p1")
                beautyEditor.release()
                restoreBackgoundFile(clipInfo)
                emitter.onError(Throwable(p1))
                emitter.onComplete()
            }

            override fun onEnd() {
                MLog.w(TAG, "video add effect end")
                beautyEditor.release()
                // Restoring here leaves the template background under resPath as it was before
                // this clip, ready for the next clip that uses it.
                restoreBackgoundFile(clipInfo)
                emitter.onNext(clipInfo)
                emitter.onComplete()
            }

        })
        // export() starts the work; the emitter is signalled only from the listener above.
        beautyEditor.export()

    }

    companion object {
        /**
         * Tag for every log line in this class.
         */
        const val TAG = "SmartClipVideoTask"
    }
}
