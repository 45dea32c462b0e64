/*
 * Each item's listener is replaced by an ItemListener that knows the item's index. Only failures
 * from the item at index current count. showWhenLoaded remembers an earlier showOnLoaded request,
 * so the fallback item is asked to show as well.
 */
package mt.ads.base

import mt.service.ad.AdItem
import mt.service.ad.AdListener

/**
 * The ad items of one ad slot, tried in config order: loading starts with the first item and moves
 * to the next when one fails; the slot's listener hears the failure only when the last item failed.
 */
class AdSet(private val adItems: Array<AdItem>) : AdItem {
    private var adListener: AdListener? = null

    private var current = 0
    private var showWhenLoaded = false

    init {
        // This overwrites any listener the items had before, so their callbacks reach the slot
        // only through here.
        adItems.forEachIndexed { index, item -> item.adListener = ItemListener(index) }
    }

    override fun getAdListener(): AdListener? = adListener

    override fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

    override fun loadAd() {
        // A new load starts again from the first item and forgets an earlier show request.
        current = 0
        showWhenLoaded = false
        adItems.firstOrNull()?.loadAd()
    }

    override fun showOnLoaded() {
        showWhenLoaded = true
        // The request goes only to the item now in play; later items get it when they take over.
        adItems.getOrNull(current)?.showOnLoaded()
    }

    override fun destroy() {
        // Every item is destroyed, not just the current one, because an earlier item may still
        // hold a loaded ad.
        adItems.forEach { it.destroy() }
    }

    private inner class ItemListener(private val index: Int) : AdListener {
        override fun onAdLoadSuccess() {
            // Success from any index is passed on, with no check against current.
            adListener?.onAdLoadSuccess()
        }

        override fun onAdLoadFailed(errorCode: Int, error: Error?) {
            // A late failure from an item already passed over is dropped. For example, once item 0
            // has failed and current is 1, a second failure from 0 does nothing.
            if (index != current) return
            val next = adItems.getOrNull(index + 1)
            if (next == null) {
                adListener?.onAdLoadFailed(errorCode, error)
                return
            }
            current = index + 1
            next.loadAd()
            // For items A, B and C with showOnLoaded already called, a failure of A loads B and
            // asks B to show. If C also fails, the listener gets C's error.
            if (showWhenLoaded) next.showOnLoaded()
        }

        override fun onAdImpression() {
            adListener?.onAdImpression()
        }

        override fun onAdLeftApplication() {
            adListener?.onAdLeftApplication()
        }

        override fun onAdClicked() {
            adListener?.onAdClicked()
        }

        override fun onAdClosed() {
            adListener?.onAdClosed()
        }

        override fun onAdOpened() {
            adListener?.onAdOpened()
        }

        override fun onAdCompleted() {
            adListener?.onAdCompleted()
        }
    }
}
