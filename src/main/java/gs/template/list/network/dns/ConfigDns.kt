/*
 * Resolves a host through a remote resolver and falls back to fixed addresses from a
 * host-to-address table when that fails. The table holds defaults chosen by server country plus
 * entries from the "biugo_config_dns" config list. It is rebuilt whenever that key changes, but
 * only in the main process. Hosts in the table get a shorter remote timeout, so the fallback is
 * reached sooner. A read-write lock guards the table: lookups take the read lock and rebuilds take
 * the write lock.
 */
package gs.template.list.network.dns

import android.support.annotation.Keep
import android.support.v4.util.ArrayMap
import gs.template.util.AppConfigHelper
import gs.template.util.AppHelperUtils
import gs.template.util.CommonUtils
import gs.template.util.GSAppConfig
import gs.template.util.RuntimeContext
import tv.athena.config.manager.callback.ConfigKeyListener
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.NetworkUtils
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.locks.ReentrantReadWriteLock

internal class ConfigDns(val inner: RemoteDns) : IDns {

    companion object

    /**
     * Timeout in milliseconds passed to the remote resolver for hosts with no table entry.
     */
    private val DEF_DNS_TIMEOUT = 8000
    private val HINT_CONFIG_DNS_TIMEOUT = 3000 // 如果手动配置了，那么DNS Lookup超时时使用的时间

    /**
     * Host to addresses. It is replaced wholesale by updateDnsConfig under the write lock and read
     * only under the read lock.
     */
    private val addressMap = ArrayMap<String, List<InetAddress>>()
    private val mLock = ReentrantReadWriteLock()

    init {
        // Outside the main process the table stays empty, so isHitConfig is false and lookup
        // relies on the remote result alone.
        if (AppHelperUtils.isMainProcess(RuntimeContext.getApplicationContext())) {
            updateDnsConfig()
            GSAppConfig.registerKeyChanged("biugo_config_dns", object : ConfigKeyListener {
                // The passed value is ignored; each change re-reads the whole config list.
                override fun keyChanged(valuse: String) {
                    updateDnsConfig()
                }
            })
        } else {
            Logger.i("OkHttpDns", "Only  Main Process Can use ConfigDns")
        }
    }

    /**
     * 按照以下规则：
     * 1. 优先查询网络OKHTTPDns是否成功返回，如果返回的话就直接使用
     * 2. 如果OKHttpDns没有正常返回，那么判断是否命中 CONFIG_KEY_DNS,如果命中那么就使用，里面配置的IP地址
     * 3. 如果CONFIG_KEY_DNS没有命中，那么就使用OkHttpDns的Error或者自定义Error
     */
    override fun lookup(host: String): DnsResult {
        // 命中就先等到，没命中就默认8秒
        val dnsTimeout = if (isHitConfig(host)) HINT_CONFIG_DNS_TIMEOUT else DEF_DNS_TIMEOUT
        // For example, a host present in the table waits at most 3000 ms here, and any other host
        // waits 8000 ms.
        val dnsResult = inner.resolve(host, dnsTimeout)
        if (dnsResult.isSuccess()) {
            return dnsResult
        }
        // 本地配置命中
        val addresses = lookupFromConfig(host)
        // An empty list counts as a miss, so the remote failure is returned.
        if (addresses != null && addresses.isNotEmpty()) {
            return DnsResult.create(addresses, 4)
        }
        // 本地配置未命中的话，使用 DnsResult 里内置的Error
        if (dnsResult.error == null) {
            // The remote result object itself is mutated and returned, keeping its own error when
            // one exists.
            dnsResult.error = UnknownHostException("Unknown Host2 $host")
        }
        return dnsResult
    }

    private fun lookupFromConfig(host: String): List<InetAddress>? {
        // Without network the table is not consulted, so lookup returns the remote failure.
        if (!NetworkUtils.isNetworkAvailable(AppGlobals.getApplication())) {
            return null
        }
        var addresses: List<InetAddress>? = null
        val readLock = mLock.readLock()
        readLock.lock()
        try {
            addresses = addressMap[host]
        } finally {
            readLock.unlock()
        }
        return addresses
    }


    fun isHitConfig(host: String?): Boolean {
        if (host.isNullOrEmpty()) {
            return false
        }
        val readLock = mLock.readLock()
        readLock.lock()
        try {
            return addressMap.containsKey(host)
        } finally {
            readLock.unlock()
        }
    }

    /**
     * Runs once from init and again on each config change.
     */
    private fun updateDnsConfig() {
        if (!AppHelperUtils.isMainProcess(RuntimeContext.getApplicationContext())) {
            Logger.i("OkHttpDns", "Only Main Process Can use ConfigDns")
            return
        }
        // The config list is fetched before any lock is taken.
        val hostsList = AppConfigHelper.getConfigList<HostInfo>("biugo_config_dns", HostInfoListToken())
        val readLock = mLock.readLock()

        var readLockCount = 0
        // A read lock cannot be upgraded to a write lock, so read holds of the current thread are
        // released first. Otherwise writeLock.lock() would wait on itself. If this thread already
        // holds the write lock, it can re-enter it and nothing is released.
        if (mLock.writeHoldCount == 0) {
            readLockCount = mLock.readHoldCount
        }
        repeat(readLockCount) {
            readLock.unlock()
        }
        val writeLock = mLock.writeLock()
        writeLock.lock()
        try {
            // Defaults are added first, so a config entry for the same host replaces the default.
            addressMap.clear()
            addressMap += createDefaultAddresses()
            if (hostsList != null && hostsList.isNotEmpty()) {
                for (hostInfo in hostsList) {
                    val addressList = hostInfo.toInetAddresses()
                    // A host whose IPs all fail to parse gets no entry, so any default for it
                    // survives.
                    if (addressList.isNotEmpty()) {
                        addressMap[hostInfo.host] = addressList
                    }
                    Logger.i("OkHttpDns", "Add Dns Config: ${hostInfo.host}")
                }
            }
            Logger.i("OkHttpDns", "Dns Config Size: ${addressMap.size}")
        } finally {
            // Read holds are re-taken before the write lock is released, which the lock allows as
            // a downgrade. The thread ends with the same holds it started with.
            repeat(readLockCount) {
                readLock.lock()
            }
            writeLock.unlock()
        }
    }


    /**
     * Only the three listed country codes, compared upper-cased, yield entries, two hosts each.
     * Any other code yields an empty map. getByAddress builds each address from the given bytes
     * without a network lookup.
     */
    private fun createDefaultAddresses(): Map<String, List<InetAddress>> {
        val defAdd = ArrayMap<String, List<InetAddress>>()
        val serverCountry = CommonUtils.getServerCountry()
        when (serverCountry.toUpperCase()) {
            "IN" -> {
                defAdd["backend.example"] = listOf(InetAddress.getByAddress("backend.example", DnsResult.parseIpv4Address("203.0.113.10")))
                defAdd["attribution.example"] = listOf(InetAddress.getByAddress("attribution.example", DnsResult.parseIpv4Address("203.0.113.21")))
            }
            "BR" -> {
                defAdd["backend.example"] = listOf(InetAddress.getByAddress("backend.example", DnsResult.parseIpv4Address("203.0.113.10")))
                defAdd["attribution.example"] = listOf(InetAddress.getByAddress("attribution.example", DnsResult.parseIpv4Address("203.0.113.22")))
            }
            "ID" -> {
                defAdd["backend.example"] = listOf(InetAddress.getByAddress("backend.example", DnsResult.parseIpv4Address("203.0.113.10")))
                defAdd["attribution.example"] = listOf(InetAddress.getByAddress("attribution.example", DnsResult.parseIpv4Address("203.0.113.23")))
            }
        }
        return defAdd
    }


    /**
     * One item of the config list, filled by Gson through HostInfoListToken.
     */
    @Keep
    internal inner class HostInfo {
        var host: String? = null
        var ips: List<String>? = null

        /**
         * A null host or ips gives an empty list. Each IP that fails to parse is logged and
         * skipped, so three strings with one bad entry give two addresses.
         */
        fun toInetAddresses(): List<InetAddress> {
            val outList = arrayListOf<InetAddress>()
            if (host != null && ips != null) {
                val size = ips?.size ?: 0
                for (i in 0..size - 1) {
                    try {
                        outList.add(InetAddress.getByAddress(host, DnsResult.parseIpv4Address(ips!![i])))
                    } catch (e: Throwable) {
                        Logger.e("", "Parse Ip Address Failed!", e)
                    }
                }
            }
            return outList
        }
    }

}
