/*
 * Holds image constants in one singleton: scale width and height of 800, compression rate 75, and
 * PortraitOps values 1 and 2.
 */
package tv.athena.util.image

/**
 * 图片模块。提供图片加载，剪切等功能。
 */
object ImageUtils {

    private const val TAG = "YYImageUtils"
    val IMAGE_SCALE_HEIGHT = 800
    val IMAGE_SCALE_WIDTH = 800

    /**
     * 图片压缩比率
     */
    val IMAGE_COMPRESS_RATE = 75

    interface PortraitOps {
        companion object {
            val BIG = 1
            val SMALL = 2
        }
    }
}
