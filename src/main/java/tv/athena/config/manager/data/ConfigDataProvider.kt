/*
 * Holds one business code's configuration in memory and keeps it in step with a local cache and a
 * remote source. Construction starts a refresh: the cache is read first, and a full ("all") cloud
 * request follows whether that read succeeds or fails. Each result goes through combineConfig,
 * which overwrites the held response and posts the added, changed and removed keys as a
 * ConfigChangedEvent. The status field lets only one request chain run at a time, and a one-second
 * throttle drops rapid repeats.
 */
package tv.athena.config.manager.data

import android.os.SystemClock
import java.util.LinkedList
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.Synchronized
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.callback.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import java.util.concurrent.TimeUnit

/**
 * Config 数据管理类, 管理本地缓存及线上拉取策略
 *
 */
class ConfigDataProvider(var bssCode: String, private var mListener: PullConfigStatusListener?) {

    companion object {

        //初始状态
        const val STATUS_INIT = 0

        //正在拉取本地缓存
        const val STATUS_REQ_CACHE = 1

        //拉取本地缓存成功!
        const val STATUS_CACHE_SUCCESS = 2

        //拉取本地缓存失败
        const val STATUS_CACHE_FAILED = 3

        //正在拉取远程版本
        const val STATUS_REQ_CLOUD = 4

        //拉取远程版本成功
        const val STATUS_CLOUD_SUCCESS = 5

        //拉取远程版本失败
        const val STATUS_CLOUD_FAILED = 6
    }

    @Status
    private var status = STATUS_INIT

    //上次刷新配置的时间
    private var lastRefreshConfigTime = 0L

    //额外参数
    private var params: Map<String, String>? = null

    //配置信息
    private val mConfigResponse = ConfigResponse()

    //额外信息
    private var extendInfo = ""

    //配置信息获取-本地缓存
    private val mCacheSource: IDataSource = ConfigCacheSource()

    //配置信息获取-远程
    private val mCloudSource: IDataSource = CloudDataSource()

    val configs: Map<String, String>
        get() = mConfigResponse.configs

    /**
     * Property initializers above run before this block, so both data sources exist when
     * refreshConfig is called here.
     */
    init {
        mConfigResponse.bssCode = bssCode

        //初始化时，拉取更新
        refreshConfig()
        // Subscribing after the first refresh means a RefreshConfigEvent can only arrive once that
        // refresh has started.
        Sly.subscribe(this)
    }

    fun setExtendInfo(json: String) {
        this.extendInfo = json
    }

    @MessageBinding
    fun onRefreshConfigEvent(refreshConfigEvent: RefreshConfigEvent) {
        Logger.i("AppConfig", "receive RefreshConfigEvent! ")
        refreshConfig()
    }

    /**
     * 拉取配置
     */
     fun refreshConfig() {
        // A call at 10_500 ms after one at 10_000 ms gives 500 < 1000 and is dropped; a zero
        // timestamp, set initially and by resetRefreshTime, normally passes.
        if (SystemClock.elapsedRealtime() - lastRefreshConfigTime < TimeUnit.SECONDS.toMillis(1L)) {
            Logger.i("AppConfig", "refresh too frequently! ")
            return
        }
        lastRefreshConfigTime = SystemClock.elapsedRealtime()
        // Statuses 5 and 6 mean the last cloud request ended, so a new one is sent; statuses 1 to
        // 4 mean a chain is under way, so the call only logs.
        when (status) {
            STATUS_INIT -> requestCacheConfig()

            in STATUS_CLOUD_SUCCESS..Int.MAX_VALUE -> requestCloudConfig("all")
            else -> Logger.i("AppConfig", "state invalid! is requesting, Status: $status")
        }
    }

    /**
     * 拉取本地缓存
     */
    private fun requestCacheConfig() {
        Logger.i("AppConfig", "request Cache config Start: $bssCode")
        status = STATUS_REQ_CACHE
        val request = ConfigRequest()
        request.bssCode = bssCode
        // The cache read sends version 0; the cloud request later sends whatever version
        // mConfigResponse holds.
        request.bssVersion = 0L
        request.extendInfo = extendInfo
        request.params = params
        mCacheSource.getConfigs(request, {
            combineConfig(it)
            // Inside run, this is the Int constant, so updateStatus receives STATUS_CACHE_SUCCESS.
            STATUS_CACHE_SUCCESS.run {
                updateStatus(this)
                Logger.d("AppConfig", "request cache config Success: $bssCode ")
            }
            // 拉取全部增量
            requestCloudConfig("all")
        }, {
            // A cache miss still leads to a full cloud request, so the chain always reaches the
            // cloud step.
            Logger.d("AppConfig", "request cache config Failed: $bssCode  ${it ?: ""}")
            //从缓存拉取失败，拉取全部配置
            fallbackToCloudConfig()
        })
    }

    private fun fallbackToCloudConfig() {
        //从缓存拉取失败，拉取全部配置
        updateStatus(STATUS_CACHE_FAILED)
        requestCloudConfig("all")
    }

    /**
     * 拉取远程配置
     * @param bssMode 拉取模式
     */
    private fun requestCloudConfig(bssMode: String) {
        Logger.i("AppConfig", "request cloud config Start: $bssCode Mode: $bssMode")
        //版本号
        val bssVersion = mConfigResponse.bssVersion
        val request = ConfigRequest()
        request.extendInfo = extendInfo
        request.params = params
        request.bssCode = bssCode
        request.bssVersion = bssVersion
        request.bssMode = bssMode
        // Set without updateStatus, so the listener never hears STATUS_REQ_CLOUD; STATUS_REQ_CACHE
        // is set the same way.
        status = STATUS_REQ_CLOUD
        mCloudSource.getConfigs(request, {
            parseCloudResponse(it)
        }, {
            Logger.d("AppConfig", "request cloud config Failed: ${it ?: ""}")
            // With the timestamp cleared and the status at STATUS_CLOUD_FAILED, the next
            // refreshConfig passes both checks and retries the cloud.
            resetRefreshTime()
        })
    }

    /**
     * The merged response, not the raw one, is what gets written back to the cache source.
     */
    fun parseCloudResponse(response: ConfigResponse) {
        combineConfig(response)
        //更新缓存
        mCacheSource.updateConfigs(mConfigResponse)
        updateStatus(STATUS_CLOUD_SUCCESS)
        Logger.d("AppConfig", "request cloud config Success: $response")
    }

    private fun resetRefreshTime() {
        lastRefreshConfigTime = 0
        updateStatus(STATUS_CLOUD_FAILED)
    }

    /**
     * This is the only path that notifies the listener.
     */
    private fun updateStatus(status: Int) {
        this.status = status
        mListener?.onConfigUpdate(this.status)
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    interface PullConfigStatusListener {
        fun onConfigUpdate(status: Int)
    }

    /**
     * 新旧配置对比合并
     * @param response [ConfigResponse] 拉取到的配置
     */
    @Synchronized
    private fun combineConfig(response: ConfigResponse) {
        //历史配置
        val oldConfigResp = ConfigResponse(mConfigResponse)

        //目前使用的配置 直接更新
        mConfigResponse.result = response.result
        // Every field is replaced, so keys absent from the response drop out of the held configs.
        mConfigResponse.configs =  response.configs
        mConfigResponse.deletes =  response.deletes
        mConfigResponse.extendInfo =  response.extendInfo
        mConfigResponse.bssCode =  response.bssCode
        mConfigResponse.bssMode =  response.bssMode
        mConfigResponse.bssVersion =  response.bssVersion

        notifyChangedConfig(oldConfigResp, mConfigResponse)
    }

    /**
     * 对比配置修改  推送配置修改
     * @param oldConfigResp 旧的配置
     * @param newConfigResp 拉取到的配置
     */
    @Synchronized
    private fun notifyChangedConfig(oldConfigResp: ConfigResponse, newConfigResp: ConfigResponse) {
        //解析成Map进行对比
        val newMap = newConfigResp.configs
        val currentConfigMap = oldConfigResp.configs
        // Old {a=1,b=2} and new {a=5,c=3} give [a, c] here, then b from the removal step, so the
        // event lists [a, c, b].
        val changedConfigKeys = LinkedList<String>()

        //有改变的
        newMap.forEach { entrySet ->
            if (entrySet.value != currentConfigMap[entrySet.key]) {
                // A key missing from the old map looks up null, so added keys count as changed.
                changedConfigKeys.add(entrySet.key)
            }
        }

        //被删除掉的
        val removeConfigKeySet = currentConfigMap.keys
        // This leaves the old keys that the new map lacks, removing the others through the keys
        // view of the snapshot's map.
        removeConfigKeySet.removeAll(newMap.keys)
        removeConfigKeySet.forEach {
            Logger.i("AppConfig", " Config Removed! Key %s ", it)
        }

        changedConfigKeys.addAll(removeConfigKeySet)
        if (changedConfigKeys.isEmpty()) {
            Logger.i("AppConfig", " Config update! But no configs changed!")
        } else {
            Logger.i("AppConfig", "Config update! changedKeys  ${changedConfigKeys.toTypedArray().contentToString()}")
            // Posted only when some key differs, carrying this instance's bssCode.
            Sly.postMessage(ConfigChangedEvent(bssCode, changedConfigKeys))
        }
    }
}
