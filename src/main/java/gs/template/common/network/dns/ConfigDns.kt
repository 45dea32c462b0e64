/*
 * Resolves hostnames through the wrapped HttpDnsResolver and, when that fails, falls back to fixed
 * IPv4 addresses held in addressMap. updateDnsConfig fills the map from country-specific defaults
 * plus the remote config list under biugo_config_dns, and rebuilds it each time that key changes.
 * Only the main process loads the map; elsewhere it stays empty, so lookups there rely on the
 * resolver alone. Reads take the read lock and rebuilds take the write lock, so a lookup never
 * sees a half-built map.
 */
package gs.template.common.network.dns

import android.support.annotation.Keep
import android.support.v4.util.ArrayMap
import com.google.gson.reflect.TypeToken
import gs.template.util.AppConfigHelper
import gs.template.util.AppHelperUtils
import gs.template.util.CommonUtils
import gs.template.util.RuntimeContext
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.callback.ConfigKeyListener
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.NetworkUtils

class ConfigDns(val inner: HttpDnsResolver) : IDns {

    private val DEF_DNS_TIMEOUT = 8 * 1000
    private val HINT_CONFIG_DNS_TIMEOUT = 3 * 1000

    /**
     * Maps each host to its fallback addresses; lookup threads and config callbacks both use it,
     * so every access goes through mLock.
     */
    private val addressMap = ArrayMap<String, List<InetAddress>>()
    private val mLock = ReentrantReadWriteLock()

    init {
        if (AppHelperUtils.isMainProcess(RuntimeContext.getApplicationContext())) {
            updateDnsConfig()
            AppConfig.registerKeyChanged("biugo_config_dns", object : ConfigKeyListener {
                override fun keyChanged(valuse: String) {
                    updateDnsConfig()
                }
            })
        } else {
            Logger.i("OkHttpDns", "Only  Main Process Can use ConfigDns")
        }
    }

    override fun lookup(host: String): DnsResult {
        // Hosts with a configured fallback get the shorter 3000 ms resolver wait instead of 8000
        // ms, since a failure there can still be answered from the map.
        val timeout = if (isHitConfig(host)) HINT_CONFIG_DNS_TIMEOUT else DEF_DNS_TIMEOUT

        val result = inner.resolveHost(host, timeout)
        if (result.isSuccess) {
            return result
        }
        // Fall back to the configured addresses
        val addresses = lookupFromConfig(host)
        // A null result (no network) or an empty list skips the fallback and returns the
        // resolver's failure.
        if (!addresses.isNullOrEmpty()) {
            return DnsResult.create(addresses, 4)
        }

        if (result.error == null) {
            result.error = UnknownHostException("Unknown Host2 $host")
        }

        return result
    }

    private fun lookupFromConfig(host: String): List<InetAddress>? {
        var list: List<InetAddress>? = null
        // Without a usable network the configured addresses are not offered, so the method returns
        // null.
        if (NetworkUtils.isNetworkAvailable(AppGlobals.getApplication())) {
            mLock.readLock().withLock {
                list = addressMap[host]
            }
        }
        return list
    }

    fun isHitConfig(host: String?): Boolean {
        return (host != null && host.isNotEmpty() && mLock.readLock().withLock { addressMap.containsKey(host) })
    }

    /**
     * Rebuilds addressMap from scratch; runs at construction and on each change of the config key.
     */
    private fun updateDnsConfig() {
        if (!AppHelperUtils.isMainProcess(RuntimeContext.getApplicationContext())) {
            Logger.i("OkHttpDns", "Only Main Process Can use ConfigDns")
            return
        }
        val hosts = AppConfigHelper.getConfigList("biugo_config_dns", object : TypeToken<List<HostInfo>>() {})
        // Clearing and refilling under one write lock means readers see either the old map or the
        // complete new one.
        mLock.write {
            addressMap.clear()

            // Defaults go in first so a config entry for the same host replaces them; for example,
            // a configured main-gateway.example entry overrides the country default.
            addressMap.putAll(createDefaultAddresses())

            if (!hosts.isNullOrEmpty()) {
                hosts.forEach { info ->
                    val addresses = info.toInetAddresses()
                    if (addresses.isNotEmpty()) {
                        // host is non-null here because toInetAddresses returns an empty list when
                        // host is null.
                        addressMap[info.host!!] = addresses
                    }
                    Logger.i("OkHttpDns", "Add Dns Config: ${info.host}")
                }
            }

            Logger.i("OkHttpDns", "Dns Config Size: ${addressMap.size}")
        }
    }

    private fun createDefaultAddresses(): Map<String, List<InetAddress>> {
        val map = ArrayMap<String, List<InetAddress>>()
        // The country code is upper-cased before matching; any code other than ID, IN or BR yields
        // an empty default map. getByAddress builds each address from the given bytes without a
        // DNS query.
        when (CommonUtils.getServerCountry().toUpperCase()) {
            "ID" -> {
                map["main-gateway.example"] = listOf(
                    InetAddress.getByAddress("main-gateway.example", DnsResult.parseIpv4Address("203.0.113.10"))
                )
                map["attribution-service.example"] = listOf(
                    InetAddress.getByAddress("attribution-service.example", DnsResult.parseIpv4Address("203.0.113.12"))
                )
            }
            "IN" -> {
                map["main-gateway.example"] = listOf(
                    InetAddress.getByAddress("main-gateway.example", DnsResult.parseIpv4Address("203.0.113.10"))
                )
                map["attribution-service.example"] = listOf(
                    InetAddress.getByAddress("attribution-service.example", DnsResult.parseIpv4Address("203.0.113.11"))
                )
            }
            "BR" -> {
                map["main-gateway.example"] = listOf(
                    InetAddress.getByAddress("main-gateway.example", DnsResult.parseIpv4Address("203.0.113.10"))
                )
                map["attribution-service.example"] = listOf(
                    InetAddress.getByAddress("attribution-service.example", DnsResult.parseIpv4Address("203.0.113.13"))
                )
            }
        }

        return map
    }

    @Keep
    inner class HostInfo {
        var host: String? = null
        var ips: List<String>? = null

        /**
         * Turns each ip string into an address tagged with host. An entry that fails to parse is
         * logged and skipped, so one bad ip leaves the others usable, and a null host or ips list
         * gives an empty list.
         */
        fun toInetAddresses(): List<InetAddress> {
            var addresses: MutableList<InetAddress> = ArrayList()
            if (host != null && ips != null) {
                for (i in 0 until ips!!.size) {
                    try {
                        addresses.add(InetAddress.getByAddress(host, DnsResult.parseIpv4Address(ips!![i])))
                    } catch (th: Throwable) {
                        Logger.e("", "Parse Ip Address Failed!", th)
                    }
                }
            }
            return addresses
        }
    }
}
