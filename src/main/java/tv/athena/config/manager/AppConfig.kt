/*
 * Serves as the app-wide entry point for config values. initConfigs registers the base URL, builds
 * a ConfigMgr and subscribes this object to Sly messages. It must run first, because the getters,
 * setExtendInfo and parseCloudResponse all read the lateinit manager. Typed getters read the
 * manager's string map and fall back to the given defaults. Registered callbacks are told about
 * changed keys when a ConfigChangedEvent arrives.
 */
package tv.athena.config.manager

import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.callback.ConfigChangedEvent
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.Logger
import tv.athena.util.JsonUtil
import java.util.concurrent.ConcurrentHashMap

object AppConfig {

    private lateinit var mConfigMgr: ConfigMgr

    var mBssCode: String = ""

    /**
     * Holds the callbacks for each key. The lists inside are plain mutable lists, so every read
     * and change of them happens under the AppConfig class lock.
     */
    private val mConfigMap: MutableMap<String, MutableList<ConfigKeyChangedCallBack>> = ConcurrentHashMap()

    /**
     * Initialization Config Module
     * @bssCode bss Code
     */
    fun initConfigs(bssCode: String, baseUrl: String) {
        mBssCode = bssCode
        Axis.getService(IHttpService::class.java)!!.config.putBaseUrlMapping("AppConfig_EnvHost_Key", baseUrl)
        mConfigMgr = ConfigMgr(bssCode)
        Sly.subscribe(this)
    }

    /**
     * If extendInfo is not allowed empty，
     * set list cloud data contain this info
     */
    fun setExtendInfo(json: String) {
        mConfigMgr.setExtendInfo(json)
    }

    /**
     * Get single string config
     * @key Key
     * @defVal default Value
     */
    fun getString(key: String, defVal: String): String = mConfigMgr.getConfigs()[key] ?: defVal


    /**
     * Get Single Config Model
     * @key Key
     * @clazz data model class
     */
    fun <T> get(key: String, clazz: Class<T>): T? = get(key, clazz, null)


    /**
     * A present key whose JSON fails to parse is logged and yields defVal, just like an absent
     * key.
     */
    fun <T> get(key: String, clazz: Class<T>, defVal: T?): T? {
        mConfigMgr.getConfigs()[key]?.let {
            var ret = defVal
            try {
                ret = JsonUtil.fromJson(it, clazz)
            } catch (e: Exception) {
                Logger.e("AppConfig", "Json Syntax Eception: $key", e)
            }
            return ret
        }
        return defVal
    }

    fun getLong(key: String, defVal: Long): Long {
        return try {
            // A missing key gives "", and "".toLong() throws, so both absent and non-numeric
            // values return defVal.
            getString(key, "").toLong()
        } catch (t: Throwable) {
            defVal
        }
    }

    fun getInt(key: String, defVal: Int): Int {
        return try {
            getString(key, "").toInt()
        } catch (t: Throwable) {
            defVal
        }
    }

    fun getBoolean(key: String, defVal: Boolean): Boolean {
        var ret: Boolean = defVal
        try {
            // Only integers count here: "2" gives true, while "0" or "-1" give false. Text such as
            // "true", or a missing key, fails toInt and keeps defVal.
            ret = getString(key, "").toInt() > 0
        } catch (t: Throwable) {

        }
        return ret
    }

    @MessageBinding
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        Logger.d("AppConfig", "onRefreshConfigEvent")
        // For each registered key that the event marks as changed under mBssCode, every callback
        // receives the current value, or "" if the key is gone. Holding the lock keeps the
        // callback lists steady during the loop.
        synchronized(AppConfig::class.java) {
            mConfigMap.keys.forEach { key ->
                if (changedEvent.isKeyChanged(mBssCode, key)) {
                    mConfigMap[key]?.forEach {
                        it.keyChanged(getString(key, ""))
                    }
                }
            }
        }
    }

    internal fun parseCloudResponse(response: ConfigResponse) {
        mConfigMgr.parseCloudResponse(response)
    }

    /**
     * Observation Config
     * @key config keys
     * @callBack callBack
     */
    fun registerKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            // Registering the same callback twice stores it twice, so it is notified twice per
            // change.
            if (null == mConfigMap[key]) {
                mConfigMap[key] = mutableListOf<ConfigKeyChangedCallBack>().apply {
                    add(callBack)
                }
            } else {
                mConfigMap[key]?.add(callBack)
            }
        }
    }

    fun unRegisterKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (null != mConfigMap[key]) {
                // Removes only the first matching entry, and an emptied list stays in the map.
                mConfigMap[key]?.remove(callBack)
            }
        }
    }
}
