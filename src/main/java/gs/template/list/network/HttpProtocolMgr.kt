/*
 * Keeps the active list of HTTP protocol configs built from remote app config, with a file cache
 * as fallback. At creation it only registers a listener for the config key; the list stays null
 * until that listener triggers a refresh. Each refresh rebuilds the list and then logs the quic
 * preconnect hosts.
 */
package gs.template.list.network

import com.google.gson.reflect.TypeToken
import gs.template.util.AppCacheFileUtil
import gs.template.util.AppConfigHelper
import gs.template.util.BasicConfig
import gs.template.util.CommonUtils
import gs.template.util.GSAppConfig
import gs.template.util.http.cache.AsyncCache
import gs.template.util.http.cache.GsonFileCache
import gs.template.util.pref.CommonPref
import tv.athena.klog.api.Logger

object HttpProtocolMgr {
    private var protocolConfigs: List<HttpProtocolConfig>? = null
    /**
     * Gson-backed file cache, so the last good remote list outlives restarts.
     */
    private val configCache = AsyncCache<List<HttpProtocolConfig>>(GsonFileCache<List<HttpProtocolConfig>>("http_protocol_config", object : TypeToken<List<HttpProtocolConfig>>() {
    }.type, AppCacheFileUtil.CacheFileType.SIMPLE_CACHE))

    init {
        registerConfig()
        Logger.d("HttpProtoclMgr", "create ....")
    }

    /**
     * Entry point for RegisterConfigListener; it passes the singleton itself.
     */
    internal fun refreshProtocolConfigs(httpProtocolMgr: HttpProtocolMgr) {
        httpProtocolMgr.updateProtocolConfigs()
    }

    private fun updateProtocolConfigs() {
        val config: List<HttpProtocolConfig>? = AppConfigHelper.getConfigList("net_protocol_config_http", ProtocolConfigListType())
        // A fresh remote list is saved to the cache. If the remote list is null, the cached list
        // is used, and failing that an empty list.
        val finalConfig: List<HttpProtocolConfig> = config?.apply {
            configCache.saveToCache(config)
        } ?: configCache.loadFromCache() ?: mutableListOf()

        if ("IN".equals(CommonUtils.getServerCountry(), true)) {
        } else if ("BR".equals(CommonUtils.getServerCountry(), true)) {
        }
        // Only in debuggable builds, and only when the stored DNS choice index is 3, a test quic
        // entry is put first.
        val needTestWrong = BasicConfig.getInstance().isDebuggable() && CommonPref.instance().getInt("key_dns_choosen_index", 0) == 3
        if (needTestWrong) {
            (finalConfig as MutableList<HttpProtocolConfig>).add(0, HttpProtocolConfig("quic-test.example", "quic", 0, 100, ""))
        }
        protocolConfigs = finalConfig
        findCronetPreConnectHost()
    }

    /**
     * quic 协议支持配置预连接目标域名
     */
    private fun findCronetPreConnectHost() {
        // Example: hit quic entries with host a and with newHost c give "a;c;". Only the log uses
        // the result.
        val stringBuilder = StringBuilder()
        protocolConfigs?.run {
            forEach { x ->
                if (x.protocol == "quic" && x.isHit) {
                    if (x.newHost.isNullOrEmpty()) {
                        stringBuilder.append(x.host)
                        stringBuilder.append(";")
                    } else {
                        stringBuilder.append(x.newHost)
                        stringBuilder.append(";")
                    }
                }
            }
            Logger.i("HttpProtoclMgr", "Set Preconnect Hosts " + stringBuilder)
        }
    }

    private fun registerConfig() {
        GSAppConfig.registerKeyChanged("net_protocol_config_http", RegisterConfigListener())
    }
}
