/*
 * Collects billing request values through chained setters, each returning the builder; build()
 * then passes them by position into a BillingIntent. Nullable string arguments become empty
 * strings, so a field that was never set and one set to null both reach the intent as empty.
 * fromMap and setAugmentedSkuDetails each fill several fields at once, and the last call to touch
 * a field wins, so call order matters.
 */
package mt.service.billing

import mt.database.entity.AugmentedSkuDetails

class BillingIntentBuilder {
    /**
     * Every string field starts empty, so build() never passes a null string.
     */
    private var sku: String = ""
    private var from: String = ""
    private var adFrom: String = ""
    private var biid: String = ""
    private var blStrategy: String = ""
    private var dispatchID: String = ""
    private var strategy: String = ""
    private var adID: String = ""
    private var currency: String = ""
    private var amount: String = ""
    private var blChId: String= ""
    private var requestCode: Int = 0
    /**
     * Unlike the string fields, this stays null both by default and when given null, so the intent
     * can tell unset apart from false.
     */
    private var firstSubscriptionStyle: Boolean? = null
    /**
     * setOrderData keeps the caller's map reference rather than a copy.
     */
    private var orderData: HashMap<String, String> = HashMap<String, String>()

    fun setSku(sku: String?): BillingIntentBuilder {
        this.sku = sku ?: ""
        return this
    }

    fun setFrom(from: String?): BillingIntentBuilder {
        this.from = from ?: ""
        return this
    }

    fun setAdFrom(adFrom: String?): BillingIntentBuilder {
        this.adFrom = adFrom ?: ""
        return this
    }

    fun setBiID(biid: String?): BillingIntentBuilder {
        this.biid = biid ?: ""
        return this
    }

    fun setblStrategy(blStrategy: String?): BillingIntentBuilder {
        this.blStrategy = blStrategy ?: ""
        return this
    }

    fun setdispatchID(dispatchID: String?): BillingIntentBuilder {
        this.dispatchID = dispatchID ?: ""
        return this
    }

    fun setstrategy(strategy: String?): BillingIntentBuilder {
        this.strategy = strategy ?: ""
        return this
    }

    fun setRequestCode(requestCode: Int): BillingIntentBuilder {
        this.requestCode = requestCode
        return this
    }

    /**
     * Only the exact keys biid, blStrategy, strategy and dispatchId are read, and all others are
     * ignored. For example, {"dispatchId":"7","from":"x"} sets only dispatchID to 7 and leaves
     * from unchanged.
     */
    fun fromMap(map: Map<String, String>): BillingIntentBuilder {
        for ((k, v) in map) {
            if (k == "biid") {
                this.biid = v
            }
            if (k == "blStrategy") {
                this.blStrategy = v
            }
            if (k == "strategy") {
                this.strategy = v
            }
            if (k == "dispatchId") {
                this.dispatchID = v
            }
        }
        return this
    }

    fun setADID(adID: String?): BillingIntentBuilder {
        this.adID = adID ?: ""
        return this
    }

    fun setCurrency(currency: String?): BillingIntentBuilder {
        this.currency = currency ?: ""
        return this
    }

    fun setAmount(amount: String?): BillingIntentBuilder {
        this.amount = amount ?: ""
        return this
    }

    fun setBlChId(blChId : String?): BillingIntentBuilder {
        this.blChId = blChId ?: ""
        return this
    }

    fun setOrderData(orderData : HashMap<String, String>) : BillingIntentBuilder {
        this.orderData = orderData
        return this
    }

    /**
     * Overwrites sku, currency and amount. A null currency or price becomes an empty string.
     */
    fun setAugmentedSkuDetails(augmentedSkuDetails: AugmentedSkuDetails): BillingIntentBuilder {
        this.sku = augmentedSkuDetails.sku
        this.currency = augmentedSkuDetails.currency ?: ""
        this.amount = augmentedSkuDetails.price ?: ""
        return this
    }

    fun setFirstSubscriptionStyle(firstSubscriptionStyle: Boolean?): BillingIntentBuilder {
        this.firstSubscriptionStyle = firstSubscriptionStyle
        return this
    }

    /**
     * The arguments must stay in the BillingIntent constructor's parameter order, because swapping
     * two String arguments would still compile.
     */
    fun build(): BillingIntent {
        return BillingIntent(this.sku, this.from, this.adFrom, this.biid, this.blStrategy, this.dispatchID, this.strategy, this.adID, this.currency, this.amount, this.blChId, this.requestCode, this.firstSubscriptionStyle, this.orderData)
    }
}
