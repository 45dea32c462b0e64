/*
 * Serves billing settings from a BillingConfig pushed in through setBillingConfig, using empty
 * strings or empty lists until one has been set. Sub style, video sort and the free-try flag come
 * from BillingProxyConfig instead. The history and current SKU getters build readable text from
 * the SkuConfig lists.
 */
package gs.video.proxy.billing2

import gs.video.playbilling.data.SkuConfig
import gs.video.proxy.data.BillingProxyConfig
import mt.service.billing.IBillingConfigService
import mt.service.billing.bean.BillingConfig
import tv.athena.annotation.ServiceRegister

@ServiceRegister
class BillingConfigServiceImpl:IBillingConfigService {
    /**
     * Stays null until setBillingConfig runs; each later call replaces the whole object rather
     * than merging fields.
     */
    private var billingConfig: BillingConfig? = null
    override fun getPlayBillingBase64EncodePublicKey(): String {
        return billingConfig?.playBillingBase64EncodePublicKey ?: ""
    }

    override fun getPlaybillingConfig(): String {
        // The `?: return ""` form yields the same result as `?: ""`, namely the empty string when
        // the config or field is null.
        return billingConfig?.playbillingConfig ?: return ""
    }

    override fun getProxyConfig(): String {
        return billingConfig?.proxyConfig ?: return ""
    }

    override fun getThirdPartyBillingConfig(): String {
        return billingConfig?.thirdPartyBillingConfig ?: return ""
    }

    override fun setBillingConfig(billingConfig: BillingConfig) {
        this.billingConfig = billingConfig
    }

    override fun getSubStyle(): Int {
        return BillingProxyConfig.subStyle
    }

    override fun getVideoSort(): String {
        return BillingProxyConfig.configSort
    }

    override fun getFreeTryIntfoTextList(): MutableList<String> {
       // When unset, each call returns a new empty list, so items added to it are not kept.
       return billingConfig?.freeTryIntfoTextList ?: mutableListOf()
    }

    override fun getStyle2IntroTextList(): MutableList<String> {
        return billingConfig?.style2IntroTextList ?: mutableListOf()
    }

    override fun showFrreTry(): Boolean {
        return BillingProxyConfig.showFreeTryDialog()
    }

    override fun getHistorySkuId(): String {
        val sb = StringBuilder()
        sb.append("history sku id : \n")
        // i marks the first element: the first SKU is appended bare and each later one gets a "\n,
        // " prefix, so SKUs A and B give "history sku id : \nA\n, B". An empty list yields only
        // the header.
        var i = 1
        for (skuInfo in SkuConfig.skuHistoryList) {
            if (i > 0) {
                sb.append(skuInfo.sku)
                i = 0
            } else {
                sb.append("\n, ")
                sb.append(skuInfo.sku)
            }
        }
        return sb.toString()
    }

    override fun getCurrentSkuId(): String {
        val sb = StringBuilder()
        // Unlike the history header, this one ends with a space after the newline, so the first
        // SKU is preceded by " ".
        sb.append("current sku id : \n ")
        var i = 1
        for (skuInfo in SkuConfig.config) {
            if (i > 0) {
                sb.append(skuInfo.sku)
                i = 0
            } else {
                sb.append("\n, ")
                sb.append(skuInfo.sku)
            }
        }
        return sb.toString()
    }
}
