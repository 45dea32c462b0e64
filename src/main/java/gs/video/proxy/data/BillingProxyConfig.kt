package gs.video.proxy.data

import android.support.annotation.Keep
import com.google.gson.Gson
import mt.service.billing.IBillingConfigService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

/**
 * Settings of the subscription pages, read from the proxy config JSON of the billing config
 * (IBillingConfigService.proxyConfig). A missing or unreadable config or field keeps the default.
 */
object BillingProxyConfig {
    private const val TAG = "BillingProxyConfig"

    @Keep
    private class ProxyConfig {
        var subStyle: Int = 1
        var configSort: String = ""
        var guidePending: Boolean = true
        var legal: Boolean = false
        var showFreeTry: Boolean = true
        var supportFirstSub: Boolean = true
    }

    private val config: ProxyConfig
        get() {
            val json = Axis.getService(IBillingConfigService::class.java)?.proxyConfig
            if (!json.isNullOrEmpty()) {
                try {
                    return Gson().fromJson(json, ProxyConfig::class.java) ?: ProxyConfig()
                } catch (e: Exception) {
                    Logger.w(TAG, "bad proxy config: $e")
                }
            }
            return ProxyConfig()
        }

    /** Layout style of the subscription page, 1 to 4. */
    val subStyle: Int
        get() = config.subStyle.takeIf { it in 1..4 } ?: 1

    /** Order of the page's videos, as the config names it. */
    val configSort: String
        get() = config.configSort

    /** Whether a pending order opens the pending dialog. */
    val guidePending: Boolean
        get() = config.guidePending

    /** Whether the page shows the full legal text of the price and renewal. */
    fun islegal(): Boolean = config.legal

    fun showFreeTryDialog(): Boolean = config.showFreeTry

    /** Whether the subscription page may be opened at all. */
    fun supportFirstSub(): Boolean = config.supportFirstSub
}
