/*
 * Wraps a ConfigDataProvider for one bssCode. It serves the provider's config map and forwards
 * extendInfo and cloud responses to it. As the provider's status listener, it retries failed pulls
 * with growing delays. Each construction also starts a new RefreshConfigTimer.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.klog.api.Logger
import tv.athena.util.taskexecutor.CoroutinesTask

class ConfigMgr internal constructor(var bssCode: String) : ConfigDataProvider.PullConfigStatusListener {
    private val mProvider: ConfigDataProvider = ConfigDataProvider(bssCode, this)
    /**
     * Counts failures since the last status 5; it is reset there and raised on each status 6.
     */
    private var mContinousFailCount = 0
    private val MAX_RETRY_TIMES = 5

    init {
        RefreshConfigTimer().init()
    }

    fun setExtendInfo(json: String) {
        mProvider.setExtendInfo(json)
    }


    fun getConfigs(): Map<String, String> {
        return mProvider.configs
    }

    fun parseCloudResponse(response: ConfigResponse) {
        mProvider.parseCloudResponse(response)
    }

    override fun onConfigUpdate(status: Int) {
        if (status == 5) {
            mContinousFailCount = 0
            Logger.i("AppConfig", "Config update Success ")
        } else if (status == 6) {
            mContinousFailCount++
            Logger.i("AppConfig", "Config update Fail Count: %d ", mContinousFailCount)
            // After failure n the wait is (2 shl n) seconds: 4, 8, 16 and 32 seconds for failures
            // one to four. The fifth straight failure schedules nothing, and the count stays until
            // a status 5 resets it.
            if (mContinousFailCount < MAX_RETRY_TIMES) {
                // retry with a delay that doubles after each failure
                CoroutinesTask({
                    mProvider.refreshConfig() //refresh
                }).runDelay((2 shl mContinousFailCount) * 1000L)
            }
        }
    }
}
