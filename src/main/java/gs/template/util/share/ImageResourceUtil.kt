/*
 * Remembers which URL was built for each image path and turns the measured video download speed
 * into a quality offset. The size selection in the extension functions adds this offset to the
 * index it picks. The scale factor and the quality config are both fixed here.
 */
package gs.template.util.share

import android.support.v4.util.LruCache
import tv.athena.klog.api.Logger

/**
 * Desc: ImageResource转换播放地址
 */
object ImageResourceUtil {

    const val TAG = "ImageResourceUtil"

    // 存ImageResource Path -> URL的映射，防止其网络状况切换后导致画质不一致。
    private val historySizeCache: LruCache<String, String> = LruCache(1024)

    private var imageSizeConfig: ImageSizeConfig? = null

    init {
        updateImageQualityConfig()
    }

    fun findHistoryUrl(path: String): String? {
        return historySizeCache.get(path)
    }

    fun setImageResourceUrl(path: String, url: String) {
        historySizeCache.put(path, url)
    }

    private fun updateImageQualityConfig() {
        // The config is built only when none exists, and both of its lists are empty.
        if (imageSizeConfig == null) {
            val listOffset: List<Int> = emptyList()
            val listWifi: List<Int> = emptyList()
            imageSizeConfig = ImageSizeConfig(listOffset, listWifi)
        }
    }

    /**
     * 获取画质的偏移值。[-n ~ +n]
     */
    fun findSpeedOffset(): Int {
        val speedVideo = DownloadSpeedMonitor.getVideoAvgSpeedForPicture()

        // A speed of zero or less means there is no measurement, so the offset is 0; a null config
        // also gives 0.
        val offset = if (speedVideo > 0) {
            imageSizeConfig?.findQualityOffset(speedVideo) ?: 0
        } else {
            0
        }
        Logger.d(TAG, "Speed Offset $speedVideo -> $offset")

        return offset
    }

    fun getScaleSize(): Float {
        return 90 / 100f
    }

}
