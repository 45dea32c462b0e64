package mt.ads.base.style

import android.content.Context
import android.view.View

/**
 * Turns a loaded native ad of a platform into the view that shows it.
 */
interface INativeAdStyle {
    fun cover(context: Context?, nativeAd: Any?): View?
}
