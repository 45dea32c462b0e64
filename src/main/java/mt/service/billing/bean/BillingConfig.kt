package mt.service.billing.bean

/**
 * Billing settings the Application hands to IBillingConfigService at start.
 * playBillingBase64EncodePublicKey: base64 X.509 RSA public key that purchase signatures are
 * checked against; playbillingConfig: default ServiceSkuInfoConfig JSON used when the remote config
 * has none; proxyConfig: JSON of the subscription page settings (BillingProxyConfig).
 */
class BillingConfig(
    var playBillingBase64EncodePublicKey: String? = null,
    var playbillingConfig: String? = null,
    var proxyConfig: String? = null,
    var thirdPartyBillingConfig: String? = null,
    var freeTryIntfoTextList: MutableList<String>? = null,
    var style2IntroTextList: MutableList<String>? = null
)

/**
 * The config this app starts with. No signing key of the store is known here, so the public key is
 * left empty: SignatureVerifier refuses every purchase against it until a real key is configured.
 */
val biugoliteBillingConfig: BillingConfig
    get() = BillingConfig(
        playBillingBase64EncodePublicKey = "",
        playbillingConfig = "{\"config\":[{\"countryList\":[\"default\"],\"selectSku\":\"sub_year\"," +
                "\"skuInfoList\":[{\"sku\":\"sub_month\",\"type\":\"subs\"},{\"sku\":\"sub_year\",\"type\":\"subs\",\"discount\":\"-50%\"}]," +
                "\"skuHistoryList\":[{\"sku\":\"sub_month\",\"type\":\"subs\"},{\"sku\":\"sub_year\",\"type\":\"subs\"}]}]}",
        proxyConfig = "",
        thirdPartyBillingConfig = "",
        freeTryIntfoTextList = mutableListOf(),
        style2IntroTextList = mutableListOf()
    )
