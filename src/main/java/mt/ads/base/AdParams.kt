package mt.ads.base

import android.app.Activity
import android.view.ViewGroup
import mt.ads.base.style.INativeAdStyle
import java.lang.ref.WeakReference

/**
 * What an ad item needs to load and show one ad unit; built by [AdParamsBuilder].
 */
class AdParams(
    val activity: WeakReference<Activity>,
    val viewGroupReference: WeakReference<ViewGroup>?,
    val adUnitId: String,
    val adType: Int,
    val noizzAdWeight: Int?,
    val biugoAdID: String,
    val nativeAdStyle: INativeAdStyle?
)
