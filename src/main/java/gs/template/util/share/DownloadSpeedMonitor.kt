/*
 * Collects download speed samples for video and picture traffic in two separate SlidingPercentile
 * windows, each sample weighted by the square root of its byte size, and reads back their 0.5
 * percentile as the average speed. The video window also feeds getVideoAvgSpeedForPicture, which
 * refreshes or falls back to NetWorkLevelCache. The object subscribes itself to Sly on first use,
 * so network error or disconnect events clear the video window.
 */
package gs.template.util.share

import gs.template.util.log.MLog
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

/**
 * 下载网速监控
 *
 * 根据图片大小，添加权重Wi，统计计算平均网速。
 */
object DownloadSpeedMonitor {

    const val TAG = "DownloadSpeedMonitor"
    /**
     * 统计视频网速
     */
    const val VIDEO = 0x01
    /**
     * 统计图片网速
     */
    const val PICTURE = 0x02

    private var mVideoSlidingPercentile = SlidingPercentile(3000) // 视频权重
    private var mPictureSlidingPercentile = SlidingPercentile(1000) // 图片权重

    init {
        Sly.subscribe(this)
    }

    /**
     * 网络速度采样。超过 5000 的值不采样。
     * @param data 下载的图片的大小 (Byte)
     * @param value 采样值
     * @param type 统计视频或者图片
     */
    fun addSpeedSample(data: Long, value: Long, type: Int) {
        // Values above 5000 are dropped before weighting and never reach either window.
        if (value > 5000) return

        // 使用DataSize的根号值作为权重
        val weight = Math.sqrt(data.toDouble()).toInt()

        MLog.info(TAG, "addSpeedSample data=$data, weight=${weight}, value=${value}, type =$type")

        // Example: data = 10000 gives weight 100, and data = 99 gives 9 because the square root is
        // truncated to Int; a type other than VIDEO or PICTURE records nothing.
        when (type) {
            VIDEO -> mVideoSlidingPercentile.addSample(weight, value)
            PICTURE -> mPictureSlidingPercentile.addSample(weight, value)
        }

    }

    /**
     * 获取图片或视频的下载平均网速
     */
    fun getAvgSpeed(type: Int): Long {

        var avgSpeed = 0L
        when (type) {
            VIDEO -> {
                avgSpeed = mVideoSlidingPercentile.getPercentile(0.5f)
                MLog.info(TAG, "getAvgSpeed type=$type, avgSpeed=$avgSpeed")
            }
            PICTURE -> {
                avgSpeed = mPictureSlidingPercentile.getPercentile(0.5f)
                MLog.info(TAG, "getAvgSpeed type=$type, avgSpeed=$avgSpeed")
            }
            else -> {
                MLog.info(TAG, "getAvgSpeed type=$type, avgSpeed=$avgSpeed")
                return 0
            }
        }

        return avgSpeed
    }

    fun getVideoAvgSpeedForPicture(): Long {

        var value = mVideoSlidingPercentile.getLimitPercentile(0.5f)

        // A result of zero or less counts as no data, so the cached value is returned instead; a
        // positive result is written to the cache first.
        if (value <= 0) {
            value = NetWorkLevelCache.getVideoSpeedCache()
        } else {
            NetWorkLevelCache.updateVideoSpeedCache(value)
        }
        return value
    }

    @MessageBinding
    fun onNetworkChanged(event: NetWorkEvent) {

        // Only the video window is cleared; picture samples survive errors and disconnects.
        if (event.isToError() || event.isToDisConnect()) {
            mVideoSlidingPercentile.reset()
        }
    }

}
