/*
 * Holds the current host-to-protocol rules and answers which protocol a host should use.
 * updateProtocolConfigs rebuilds the list from the remote key net_protocol_config_http. When that
 * key is absent it falls back to a Gson file cache, and when the key is present it refreshes that
 * cache. Creating the object registers a listener for that key, so later changes rerun the same
 * rebuild. Until the first rebuild runs, every lookup returns an empty string.
 */
package gs.template.common.network

import gs.template.util.AppCacheFileUtil
import gs.template.util.AppConfigHelper
import gs.template.util.BasicConfig
import gs.template.util.CommonUtils
import gs.template.util.http.cache.AsyncCache
import gs.template.util.http.cache.GsonFileCache
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.Logger
import tv.athena.util.pref.CommonPref

object HttpProtocolMgr {
    private var protocolConfigs: List<HttpProtocolConfig>? = null
    private val configCache =
        AsyncCache<List<HttpProtocolConfig>>(
            GsonFileCache(
                "http_protocol_config",
                ProtocolConfigListType().type,
                AppCacheFileUtil.CacheFileType.SIMPLE_CACHE
            )
        )

    init {
        // Runs once, when the object is first accessed, so key changes trigger reloads from then
        // on.
        registerConfig()
        Logger.d("HttpProtoclMgr", "create ....")
    }

    fun preload() {
        configCache.preload()
    }


    /**
     * Returns the protocol of the first hit rule whose host or newHost matches. For example, a hit
     * rule with host a, newHost b and protocol quic gives quic for both a and b, while an
     * unmatched host gives "".
     */
    fun findHostProtocol(host: String): String {
        protocolConfigs?.forEach {
            if (it.isHit && (it.host == host || it.newHost == host)) {
                return it.protocol
            }
        }

        return ""
    }

    internal fun updateProtocolConfigs() {
        var cacheConfigList: List<HttpProtocolConfig>? =
            AppConfigHelper.getConfigList("net_protocol_config_http", ProtocolConfigListType())

        // check cache exist
        if (cacheConfigList == null) {
            // The remote key is absent, so the last saved list is used instead, and that may
            // itself be null.
            cacheConfigList = configCache.loadFromCache()
        } else {
            // Only a list that was present in the remote config is written back, so an absent key
            // never clears the cache.
            configCache.saveToCache(cacheConfigList)
        }

        var configs = cacheConfigList
        if (configs == null) {
            configs = ArrayList()
        }

        // 国家判断目前没有任何效果
        if (!"IN".equals(CommonUtils.getServerCountry(), true)) {
            "BR".equals(CommonUtils.getServerCountry(), true)
        }

        // Debug模式下切换到 Quic 则启用 quic 协议
        if (BasicConfig.getInstance().isDebuggable) {
            val dns = CommonPref.instance().getInt(
                "key_dns_choosen_index",
                0
            )
            // Index 3 of this debug preference puts a quic rule for the gateway host at position
            // 0, so it wins lookups over any later rule for that host.
            if (dns == 3) {
                (configs as MutableList<HttpProtocolConfig>).add(
                    0, HttpProtocolConfig(
                        "gateway.example",
                        "quic", 0, 100, ""
                    )
                )
            }
        }

        protocolConfigs = configs
        logPreconnectHosts()
    }

    private fun logPreconnectHosts() {
        val builder = StringBuilder()
        // Logs each hit quic rule's newHost, or its host when newHost is null or empty, followed
        // by a semicolon, for example "b;c;".
        val configs = protocolConfigs ?: return
        configs.forEach {
            if (it.protocol == "quic" && it.isHit) {
                if (it.newHost.isNullOrEmpty()) {
                    builder.append(it.host).append(";")
                } else {
                    builder.append(it.newHost).append(";")
                }
            }
        }
        Logger.i("HttpProtoclMgr", "Set Preconnect Hosts $builder")
    }


    private fun registerConfig() {
        AppConfig.registerKeyChanged("net_protocol_config_http", ConfigKeyListener())
    }
}
