/*
 * Reads pixel sizes from the application context's display metrics, so AppGlobals.init must have
 * run first.
 */
package tv.athena.util.common

import tv.athena.util.AppGlobals

/**
 * Size of the screen in pixels.
 */
object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(): Int = AppGlobals.getAppContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = AppGlobals.getAppContext().resources.displayMetrics.heightPixels
}
