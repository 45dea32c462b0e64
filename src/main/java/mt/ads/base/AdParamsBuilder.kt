/*
 * A fluent builder for AdParams. Each setter changes a field and returns this same builder through
 * apply, so calls chain. Fields that are never set keep their defaults: empty strings, type 0 and
 * null.
 */
package mt.ads.base

import android.app.Activity
import android.view.ViewGroup
import mt.ads.base.style.INativeAdStyle
import java.lang.ref.WeakReference

/**
 * Collects the parameters of one ad item; the activity and container are held weakly.
 */
class AdParamsBuilder {
    private var activity: Activity? = null
    private var viewGroup: ViewGroup? = null
    private var adUnitId: String = ""
    private var adType: Int = 0
    private var noizzAdWeight: Int? = null
    private var biugoAdID: String = ""
    private var nativeAdStyle: INativeAdStyle? = null

    fun setContext(activity: Activity) = apply { this.activity = activity }

    fun setAdUnitID(adUnitId: String) = apply { this.adUnitId = adUnitId }

    fun setAdType(adType: Int) = apply { this.adType = adType }

    fun setNoizzAdWeight(noizzAdWeight: Int?) = apply { this.noizzAdWeight = noizzAdWeight }

    fun setBiugoAdID(biugoAdID: String) = apply { this.biugoAdID = biugoAdID }

    fun setNativeAdStyle(nativeAdStyle: INativeAdStyle?) = apply { this.nativeAdStyle = nativeAdStyle }

    fun setViewGroup(viewGroup: ViewGroup) = apply { this.viewGroup = viewGroup }

    /**
     * The activity is always wrapped, so an unset activity gives a WeakReference whose get() is
     * null. The container is wrapped only when one was set, otherwise that reference is null.
     */
    fun build(): AdParams = AdParams(
        WeakReference(activity),
        viewGroup?.let { WeakReference(it) },
        adUnitId,
        adType,
        noizzAdWeight,
        biugoAdID,
        nativeAdStyle
    )
}
