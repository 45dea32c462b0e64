package gs.video.playbilling.data

import android.support.annotation.Keep
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sku config (remote key shell_billing_config, JSON): one entry per group of countries, the
 * entry listing "default" serves every other country.
 */
@Keep
class ServiceSkuInfoConfig {
    var config: MutableList<SkuInfoConfig> = mutableListOf()

    @Keep
    class SkuInfoConfig {
        var countryList: List<String> = listOf()
        /** the sku shown as the selected one */
        var selectSku: String = ""
        /** the skus offered */
        var skuInfoList: CopyOnWriteArrayList<SkuInfo> = CopyOnWriteArrayList()
        /** every sku that counts as owned when paid, offered now or before */
        var skuHistoryList: CopyOnWriteArrayList<SkuInfo> = CopyOnWriteArrayList()

        @Keep
        class SkuInfo {
            var sku: String = ""
            /** "inapp" or "subs" */
            var type: String = ""
            var consumables: Boolean = false
            var discount: String? = null

            override fun toString(): String = "SkuInfo(sku=$sku, type=$type, consumables=$consumables, discount=$discount)"
        }
    }
}
