package gs.video.proxy.ui

import mt.database.entity.AugmentedSkuDetails

/**
 * Orders the page's products: the default sku first, then subscriptions before one-time products;
 * products alike keep their order.
 */
class SkuComparator(private val defaultSku: String?) : Comparator<AugmentedSkuDetails> {
    override fun compare(o1: AugmentedSkuDetails, o2: AugmentedSkuDetails): Int {
        return rank(o1) - rank(o2)
    }

    private fun rank(details: AugmentedSkuDetails): Int = when {
        defaultSku != null && details.sku == defaultSku -> 0
        details.type == "subs" -> 1
        else -> 2
    }
}
