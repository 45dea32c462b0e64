package gs.template.common.network.metrics

/**
 * The servers the repositories use: the country query on the main server, material resources on the assets server
 * (the hosts NetworkInitTask gives HttpMaster and HttpMasterV2).
 */
object UriProvider {
    @JvmField
    val BIUGO_COUNTRY_ENV = EnvHost("https://main.example", "https://staging-main.example")

    @JvmField
    val MATERIAL_ENV = EnvHost("https://assets.example", "https://staging-assets.example", "https://preview-assets.example")
}
