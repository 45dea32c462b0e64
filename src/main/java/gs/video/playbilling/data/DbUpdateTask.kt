/*
 * Copies the current country's SKU list into the local billing database, one insert-or-update per
 * SKU.
 */
package gs.video.playbilling.data

import tv.athena.klog.api.Logger

internal class DbUpdateTask : Runnable {
    companion object {
        val task = DbUpdateTask()
    }

    override fun run() {
        SkuConfig.config.forEach {
            Logger.w(SkuConfig.TAG, "update local database, skuinfo = $it")
            // Only the SKU equal to selectSku is stored as selected.
            SkuConfig.database.skuDetailsDao().insertOrUpdate(
                    it.sku, it.consumables,
                    it.discount, it.type,
                    it.sku == SkuConfig.selectSku, "googlepay"
            )
        }
    }
}
