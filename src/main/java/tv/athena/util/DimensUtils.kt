package tv.athena.util

import android.content.Context

/**
 * dp to pixels.
 */
object DimensUtils {

    @JvmStatic
    fun dip2px(dpValue: Float, context: Context): Float = dpValue * context.resources.displayMetrics.density
}

/** This many dp in pixels, on the application's screen density. */
fun Int.dp2px(): Int = (DimensUtils.dip2px(this.toFloat(), AppGlobals.getAppContext()) + 0.5f).toInt()
