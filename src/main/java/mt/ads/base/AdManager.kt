package mt.ads.base

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import mt.ads.base.platform.IAdmobAdService
import mt.ads.base.platform.IFaceBookAdService
import mt.ads.base.platform.IGDTAdService
import mt.ads.base.platform.IHuaweiAdService
import mt.ads.base.platform.IOceanEngineAdService
import mt.ads.base.style.NativeAdStyleFactory
import mt.service.ad.ADConfig
import mt.service.ad.AdItem
import mt.service.ad.AdListener
import mt.service.ad.ServerADConfig
import mt.service.billing.IBillingProxyService
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class AdManager {
    companion object {
        /**
         * Filled only through addADConfig; the ad decisions below read the remote config instead.
         */
        private val adConfigs = ArrayList<ADConfig>()
        /**
         * Live ad sets by ad id, kept so destroyAd can find them.
         */
        private val adSets = SparseArray<AdItem>()
        private const val TAG = "AdManager"
        private const val PREF_KEY_SHOW_MAP = "PREF_KEY_SHOW_MAP"
        fun initializeAds(context: Context) {
            // Each platform is initialised only if its service is registered.
            Axis.getService(IAdmobAdService::class.java)?.init(context)
            Axis.getService(IFaceBookAdService::class.java)?.init(context)
            Axis.getService(IGDTAdService::class.java)?.init(context)
            Axis.getService(IOceanEngineAdService::class.java)?.init(context)
            Axis.getService(IHuaweiAdService::class.java)?.init(context)
        }

        fun addADConfig(adConfig: ADConfig) {
            adConfigs.add(adConfig)
        }

        fun clearADConfig() {
            adConfigs.clear()
        }

        /**
         * A purchase always hides ads. Otherwise ads show only if the remote entry exists and its
         * show flag is set.
         */
        fun canShowAD(id: Int): Boolean {
            val billService = Axis.getService(IBillingProxyService::class.java)
            return if (null != billService && billService.isPurchased) {
                Logger.i(TAG, "billservice: $billService ispurchased: ${billService.isPurchased}")
                false
            } else {
                val serverAdConfig = getServerConfig(id)
                Logger.i(TAG, "serverAdConfig.show  " + serverAdConfig?.show)
                return serverAdConfig?.show ?: false
            }
        }

        fun showADIfCould(
            id: Int,
            activity: Activity?,
            group: ViewGroup? = null,
            listener: AdListener? = null
        ): Boolean {
            if (activity == null) return false
            if (!canShowAD(id)) return false
            // Loading starts before showOnLoaded, so the ad is shown once loading completes.
            val adSet = createAdSet(id, activity, group)?.apply {
                adListener = listener
                loadAd()
                showOnLoaded()
            }
            // Replaces any earlier set stored for this id.
            adSet?.let { adSets.put(id, it) }
            // True even when the set holds no items because no ad type had a registered view
            // class.
            return adSet != null
        }

        fun createAdSet(id: Int, context: Activity, group: ViewGroup? = null): AdItem? {
            // Checked again because this is also called directly, not only via showADIfCould.
            if (!canShowAD(id)) return null
            getServerConfig(id)?.let { serverConfig ->
                if (serverConfig.adItems.isNullOrEmpty()) return null

                val viewList = mutableListOf<AdItem>()

                // Items whose ad type has no registered view class are skipped; config order is
                // kept.
                serverConfig.adItems!!.forEach { item ->
                    val adParams = AdParamsBuilder().setContext(context)
                        .setAdUnitID(item.adUnitId)
                        .setAdType(item.adType)
                        .setNoizzAdWeight(serverConfig.noizzAdWeight)
                        .setBiugoAdID(id.toString())
                        .setNativeAdStyle(
                            NativeAdStyleFactory.getStyle(
                                item.adType,
                                item.style
                            )
                        ).apply {
                            if (group != null) {
                                setViewGroup(group)
                            }

                        }.build()
                    ADViewFactory.createADView(adParams)?.apply {
                        this.adId = id
                        this.adUnitId = item.adUnitId
                        // Platform is derived from the format of the ad unit id
                        this.adPlatform = when {
                            // The prefix is checked first, so an id starting with "ca-app-pub-"
                            // gets 1 even if it also contains "_".
                            item.adUnitId.startsWith("ca-app-pub-") -> 1
                            item.adUnitId.contains("_") -> 2
                            else -> 0
                        }
                        viewList.add(this)
                    }
                }
                return AdSet(viewList.toTypedArray())
            }
            return null
        }

        /**
         * Reads and parses the remote config on every call, so each canShowAD call re-parses it.
         */
        private fun getServerConfig(id: Int): ServerADConfig? {
            // Defaults to "[]", so a missing key parses to an empty list and returns null.
            val serverAdConfigString = AppConfig.getString("shell_ad_config", "[]")

            var serverAdConfigs: List<ServerADConfig>? = null
            try {
                serverAdConfigs = Gson().fromJson(
                    serverAdConfigString,
                    object : TypeToken<List<ServerADConfig>>() {}.type
                )
            } catch (e: JsonSyntaxException) {
                Logger.e(TAG, "getServerConfig convert json fail : ${e.localizedMessage}")
            }
            if (serverAdConfigs != null) {
                for (serverAdConfig in serverAdConfigs) {
                    Logger.i(TAG, "getServerConfig serverAdConfigs ${serverAdConfig.id} ${serverAdConfig.show}")
                }
                // With duplicate ids, the first matching entry wins.
                serverAdConfigs.forEach {
                    if(it.id == id) {
                        return it
                    }
                }
            }
            return null
        }

        /**
         * Does nothing for an id with no stored set.
         */
        fun destroyAd(id: Int) {
            adSets.get(id)?.destroy()
            adSets.remove(id)
        }
    }
}
