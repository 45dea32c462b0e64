/*
 * Finds scene-change times in a video by extracting small frames and comparing neighbours. start()
 * returns an Observable that, on subscription, clears the image directory and asks
 * VideoFrameExtractor for four snapshots per second at an eighth of the video's width and height.
 * When extraction ends, it decodes the files in name order and compares each with the previous one
 * through comparisonTwoBitmap. The times of frames that differ accumulate in splitTags, which is
 * emitted once before completion, on error as well.
 */
package gs.template.edit.videoeditor.cropper

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.ycloud.api.process.VideoFrameExtractor
import com.ycloud.api.media.MediaProbe
import com.ycloud.api.process.IMediaListener

import gs.template.util.FileUtil
import gs.template.util.log.MLog

import tv.athena.util.AppGlobals as AppContext
import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

class VideoImageCVSplit{
    val videoPath:String
    private var TAG: String
    private var VIDEO_SPLIT_DURATION:Float
    private var jpgDir:String
    /**
     * Never cleared, so a second start() on the same instance appends to the tags from the first.
     */
    private var splitTags = ArrayList<Float>()

    constructor(videoPath: String){
        this.TAG = "VideoImageCVSplit"
        VIDEO_SPLIT_DURATION = 0.25f
        jpgDir = AppContext.getContext().externalCacheDir.toString() +"/gs_pic/img_path"
        this.videoPath = videoPath
    }

    /**
     * Returns true only when both bitmaps exist, have equal dimensions and more than 70% of pixels
     * match exactly; each row is read into single-row arrays before counting. Example: 1000 of
     * 1500 pixels equal gives 0.667, so false.
     */
    fun comparisonTwoBitmap(bitmap1:Bitmap?, bitmap2:Bitmap?):Boolean{
        if(bitmap1 == null || bitmap2 == null || (bitmap1.width != bitmap2.width) || (bitmap1.height != bitmap2.height)){
            return false
        }
        var data1 = IntArray(bitmap1.width)
        var data2 = IntArray(bitmap2.width)
        var num = 0
        var sum = 0
        for(height in 0 .. bitmap1.height -1 ){
            bitmap1.getPixels(data1,0,bitmap1.width,0,height,bitmap1.width,1)
            bitmap2.getPixels(data2,0,bitmap2.width,0,height,bitmap2.width,1)
            for(w in 0 .. bitmap1.width -1){
                sum++
                if(data1[w] == data2[w]){
                    num++
                }
            }
        }
        if(num.toFloat()/sum > 0.7){
            return true
        }else{
            return false
        }
    }

    fun start(): Observable<ArrayList<Float>> {
        return Observable.create<ArrayList<Float>> { emitter ->
            FileUtil.deleteDirWithFile(jpgDir,true)
            val command = MediaProbe.getMediaInfo(videoPath, false)
            var width: Int = command.width / 8
            var height: Int = command.height / 8
            var duration: Double = command.duration
            var mVideoTask = VideoFrameExtractor()
            mVideoTask.setPath(videoPath,jpgDir)
            mVideoTask.setFilePrefix("img_")
            // Four snapshots per second matches VIDEO_SPLIT_DURATION of 0.25; a 10.6 duration
            // yields 42.
            mVideoTask.setSnapshotCount((duration*4).toInt())
            mVideoTask.setSnapshotSize(width,height)
            mVideoTask.setQuality(90)
            mVideoTask.setMediaListener(object :
                IMediaListener {
                override fun onEnd() {
                    // A split point is recorded wherever a frame differs from the one before it
                    var bitmap1: Bitmap? = null
                    val options = BitmapFactory.Options()
                    // Sorting puts the files in name order, and the index below treats that order
                    // as time order.
                    val fileArray:Array<out File> = File(jpgDir).listFiles().sortedArray()
                    var index: Int = 0
                    for (image: File in fileArray){
                        val bitmap2 = BitmapFactory.decodeFile(image.absolutePath, options)
                        if(bitmap1 != null && !comparisonTwoBitmap(bitmap1,bitmap2)){
                            // Four frames a second: index 5 gives a tag of 1.25 s.
                            var splitTag:Float = index* VIDEO_SPLIT_DURATION
                            splitTags.add(splitTag)
                        }
                        bitmap1 = bitmap2
                        index++
                    }
                    mVideoTask.release()
                    emitter.onNext(splitTags)
                    emitter.onComplete()
                }
                override fun onError(code: Int, error: String) {
                    mVideoTask.release()
                    MLog.error(TAG, "ffmpeg fail:"+error)
                    // Errors still emit splitTags, possibly empty, and complete instead of calling
                    // onError, so subscribers cannot tell a failure from a video with no cuts.
                    emitter.onNext(splitTags)
                    emitter.onComplete()
                }
                override fun onProgress(progress: Float) {
                }
                override fun onExtraInfo(type: Int, errMsg: String) {
                }
            })
            mVideoTask.snapshot(0,(duration*1000).toInt())
        }
    }

}
