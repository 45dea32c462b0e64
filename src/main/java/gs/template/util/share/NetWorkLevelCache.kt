/*
 * Keeps per-network speed-test results in shared preferences. Video speed and a picture-slow flag
 * are stored under keys prefixed with the current network name, so each Wi-Fi SSID or mobile
 * network type keeps its own values. The Wi-Fi state is read at init and again on each network
 * event from the Sly bus, and the name is recomputed each time.
 */
package gs.template.util.share

import android.content.Context
import android.net.wifi.WifiManager
import gs.template.util.BasicConfig
import gs.template.util.NetworkUtil
import gs.template.util.NetworkUtils
import gs.template.util.log.MLog
import tv.athena.util.pref.CommonPref
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.AppGlobals

object NetWorkLevelCache {
    const val TAG = "NetWorkLevelCache"

    private var isWifi = true
    /**
     * Key prefix for every stored value: the Wi-Fi SSID, or a mobile label that carries the
     * network type from NetworkUtil.
     */
    private var netWorkName = ""

    private var VIDEO_SUFFIX = "video"
    private var PICTURE_SUFFIX = "picture"
    private var IS_PICTURE_SLOW = "is_picture_slow"

    init {
        isWifi = NetworkUtils.isWifi(AppGlobals.getAppContext())
        updateNetWorkName()
        // Registers this object so the @MessageBinding method below receives NetWorkEvent
        // messages.
        Sly.subscribe(this)
    }

    private fun updateNetWorkName() {
        netWorkName = if (isWifi) {
            val appContext = BasicConfig.getInstance().appContext
            val wm = appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wm.connectionInfo.ssid
        } else {
            "biugo_mobile_net_${NetworkUtil.getNetWorkType()}"
        }
    }


    @MessageBinding
    fun onNetworkEvent(event: NetWorkEvent) {
        // An unavailable network counts as not Wi-Fi, so the name falls back to the mobile label.
        isWifi = event.isAvailable && event.isWifi
        updateNetWorkName()
    }

    /**
     * 测速--视频
     **/
    fun updateVideoSpeedCache(speed: Long) {
        MLog.info(TAG, "updateVideoSpeedCache :$speed")
        CommonPref.instance().putLong(netWorkName + VIDEO_SUFFIX, speed)
    }

    fun getVideoSpeedCache(): Long {
        val videoSpeedCache = CommonPref.instance().getLong(netWorkName + VIDEO_SUFFIX)
        MLog.info(TAG, "getVideoSpeedCache :$videoSpeedCache")
        return videoSpeedCache
    }

    /**
     * 测速--图片
     **/

    fun updateIsPictureSlow(isSlow: Boolean) {
        MLog.info(TAG, "isPictureSlow :$isSlow")
        CommonPref.instance().putBoolean(netWorkName + IS_PICTURE_SLOW, isSlow)
    }

    fun getIsPictureSlow(): Boolean {
        // Returns false for any network that has no stored flag yet.
        val isPictureSlow = CommonPref.instance().getBoolean(netWorkName + IS_PICTURE_SLOW, false)
        MLog.info(TAG, "getIsPictureSlow :$isPictureSlow")
        return isPictureSlow
    }
}
