/*
 * Turns a material's billing fields into a string map.
 */
package gs.template.edit.videoeditor.util

import gs.template.edit.videoeditor.pojo.MaterialItem

/**
 * The material's fields the subscription page reports (BillingIntentBuilder.fromMap keys).
 */
object BillingUtil {
    /**
     * A null item gives an empty map, and null fields are skipped, so an item with only id set
     * yields just biid.
     */
    @JvmStatic
    fun toBillingParams(item: MaterialItem?): Map<String, String> {
        val map = HashMap<String, String>()
        if (item == null) {
            return map
        }
        item.getBiIdOrMateriaId()?.let { map["biid"] = it }
        item.blStrategy?.let { map["blStrategy"] = it }
        item.strategy?.let { map["strategy"] = it }
        item.dispatchId?.let { map["dispatchId"] = it }
        return map
    }
}
