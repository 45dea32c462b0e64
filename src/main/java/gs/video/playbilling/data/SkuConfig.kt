/*
 * Parses the billing SKU configuration from remote app config, falling back to the billing config
 * service's default, and picks the entry for the server country. config, skuHistoryList and
 * skuInfoLiveData all read that entry. updateConfig swaps in new entries, pushes the list to the
 * LiveData, then runs DbUpdateTask on the database thread, which reads config back from here.
 */
package gs.video.playbilling.data

import android.arch.lifecycle.MutableLiveData
import android.support.annotation.Keep

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import gs.template.util.CommonUtils
import tv.athena.config.manager.AppConfig as GSAppConfig
import gs.template.util.RuntimeContext
import gs.template.util.taskexecutor.YYTaskExecutor

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import mt.database.LocalBillingDb
import mt.service.billing.IBillingConfigService

import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

@Keep
object SkuConfig {
    internal var TAG = "SkuConfig"
    /**
     * Lazy, so it keeps the country entry's selectSku from first access; updateConfig does not
     * change it.
     */
    val selectSku by lazy {
        skuInfoConfig.selectSku
    }
    /**
     * Lower-cased with a fixed locale so matching against countryList does not vary with the
     * device language.
     */
    private val country = CommonUtils.getServerCountry().toLowerCase(Locale.ENGLISH)
    private val defaultConfig by lazy {
        Axis.getService(IBillingConfigService::class.java)?.playbillingConfig ?: ""
    }

    val skuInfoLiveData by lazy {
        MutableLiveData<CopyOnWriteArrayList<ServiceSkuInfoConfig.SkuInfoConfig.SkuInfo>>().apply {
            value = skuInfoConfig.skuInfoList
        }
    }

    internal val database: LocalBillingDb = LocalBillingDb.getInstance(RuntimeContext.getApplicationContext())

    val config: List<ServiceSkuInfoConfig.SkuInfoConfig.SkuInfo>
        get() = skuInfoConfig.skuInfoList

    val skuHistoryList: CopyOnWriteArrayList<ServiceSkuInfoConfig.SkuInfoConfig.SkuInfo>
        get() = skuInfoConfig.skuHistoryList

    /**
     * Recomputed on every read: the first entry whose countryList has the server country, else the
     * first listing "default"; first() throws NoSuchElementException when neither exists.
     */
    internal val skuInfoConfig: ServiceSkuInfoConfig.SkuInfoConfig
        get() {
            val skuConfig = serviceSkuConfig.config.filter {
                it.countryList.contains(country)
            }

            return if (skuConfig.isEmpty()) {
                serviceSkuConfig.config.filter {
                    it.countryList.contains("default")
                }.first()
            } else {
                skuConfig.first()
            }
        }


    // Remote config first, then the built-in default, then an empty config
    private val serviceSkuConfig: ServiceSkuInfoConfig = try {
        Gson().fromJson(
                GSAppConfig.getString(
                        "shell_billing_config",
                        defaultConfig
                ), ServiceSkuInfoConfig::class.java
        )
    } catch (e: Exception) {
        e.printStackTrace()

        try {
            Gson().fromJson(
                    defaultConfig, ServiceSkuInfoConfig::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ServiceSkuInfoConfig()
        }
    }


    fun updateConfig(json: String) {
        Logger.w(TAG, "update config = $json")
        // Malformed JSON is caught below and leaves the current config unchanged.
        try {
            val newSkuConfig = Gson().fromJson(json, ServiceSkuInfoConfig::class.java)
            // A parsed config with no entries is ignored, keeping the current one.
            if (newSkuConfig.config.isNotEmpty()) {
                // The list is changed in place because serviceSkuConfig itself is a val.
                serviceSkuConfig.config.clear()
                serviceSkuConfig.config.addAll(newSkuConfig.config)
                // LiveData.setValue must be called on the main thread.
                skuInfoLiveData.value = skuInfoConfig.skuInfoList
                YYTaskExecutor.dbThreadExecute(DbUpdateTask.task)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
