/*
 * Defines two fixed option sets for image handling: precision levels, each holding a scale ratio,
 * and transparency levels, each wrapping an Android Bitmap.Config. Each option is a shared
 * companion constant that Java sees as a static field through @JvmField.
 */
package tv.athena.util.image

import android.graphics.Bitmap

class ImageConfig {
    /**
     * 图片的精度
     */
    class ImagePrecision(presisionRatio: Float) {
        /**
         * Among the shown constants the ratio runs from 1 (Full) down to 0.1 (Small).
         */
        private val mPresisionRatio: Float = presisionRatio

        companion object Companion {

            /**
             * 满清晰度
             * 原图需要显示其细节
             */
            @JvmField
            val Full = ImagePrecision(1f)

            /**
             * 中清晰度
             */
            @JvmField
            val Middle = ImagePrecision(0.5f)

            /**
             * 低清晰度
             */
            @JvmField
            val Big: ImagePrecision =
                ImagePrecision(0.3f)

            /**
             * 最低的清晰度
             */
            @JvmField
            val Small: ImagePrecision =
                ImagePrecision(0.1f)
        }
    }

    /**
     * 透明度配置
     */
    class ImageTransparency(val bitmapConfig: Bitmap.Config) {
        /**
         * RGB_565 stores no alpha channel, at two bytes per pixel. ARGB_8888 keeps per-pixel
         * alpha, at four bytes per pixel.
         */
        companion object Companion {

            /**
             * 不透明
             */
            @JvmField
            val RGB_565 = ImageTransparency(Bitmap.Config.RGB_565)

            /**
             * 透明
             */
            @JvmField
            val ARGB_8888 = ImageTransparency(Bitmap.Config.ARGB_8888)
        }
    }

    companion object
}
