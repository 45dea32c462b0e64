package mt.ads.base.utils

import android.content.Context

object DensityUtils {
    /**
     * dp to pixels at the display density of [context], rounded to the nearest pixel.
     */
    @JvmStatic
    fun dip2px(dpValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
