/*
 * Defines the ad service: callers set up ads, add or clear ad configs, then check, create, show
 * and destroy ads by integer id. showADIfCould returns a Boolean and can take an optional
 * container and listener.
 */
package mt.service.ad

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep
import android.view.ViewGroup

@Keep
interface IADService {

    fun adid(contxt: Context): String?

    /**
     * 初始化广告
     */
    fun initializeAds(context: Context)

    /**
     * 添加广告配置项
     */
    fun addADConfig(adConfig: ADConfig)

    /**
     * 清除所有广告配置项
     */
    fun clearADConfig()

    /**
     * @return AD is limit
     */
    fun limitAdTrack(context: Context): Boolean?

    /**
     * 创建可用的广告组
     */
    fun createAdSet(id: Int, context: Activity, container : ViewGroup? = null): AdItem?

    /**
     * 是否有可用广告源
     */
    fun canShowAD(id: Int): Boolean

    /**
     * 展示广告
     */
    fun showADIfCould(id: Int, context: Activity?, container: ViewGroup? = null, listener: AdListener? = null): Boolean

    /**
     * 销毁广告
     */
    fun destroyAd(id: Int)
}
