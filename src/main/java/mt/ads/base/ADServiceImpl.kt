/*
 * Registered implementation of IADService that passes ad creation, configuration, display and
 * destruction straight to AdManager. The advertising id and the limit-ad-tracking flag are read
 * through IAdmobAdService, which is looked up from Axis. Each value is stored in a field once it
 * is non-null.
 */
package mt.ads.base

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import mt.ads.base.platform.IAdmobAdService
import mt.service.ad.ADConfig
import mt.service.ad.AdItem
import mt.service.ad.AdListener
import mt.service.ad.IADService

import tv.athena.core.axis.Axis
import tv.athena.annotation.ServiceRegister

@ServiceRegister
class ADServiceImpl : IADService {
    /**
     * A null value here means the value was never fetched or the last lookup gave nothing, so the
     * next call looks it up again.
     */
    private var adid : String ?= null
    private var limitAdTrack : Boolean ?= null

    override fun createAdSet(id: Int, context: Activity, container: ViewGroup?): AdItem?  = AdManager.createAdSet(id, context, container)

    override fun initializeAds(context: Context) {
        AdManager.initializeAds(context)
    }

    override fun adid(contxt: Context): String? {
        if (adid != null){
            return adid
        }else{
            try {
                val adService =  Axis.getService(IAdmobAdService::class.java)
                // If Axis returns no IAdmobAdService, adid stays null and this method returns
                // null.
                adid = adService?.adid(contxt)
            }catch (e : Exception){
               // The exception is only logged, and the method then returns the null field.
               Log.e("ADServiceImpl", e.toString())
            }
        }

        return adid
    }

    override fun limitAdTrack(contxt: Context): Boolean? {
        if (limitAdTrack != null){
            return limitAdTrack
        }else{
            try {
                val adService =  Axis.getService(IAdmobAdService::class.java)
                // This follows the same caching as adid: a null result is not stored as final and
                // is retried on the next call.
                limitAdTrack = adService?.limitAdTrack(contxt)
            }catch (e : Exception){
                Log.e("ADServiceImpl", e.toString())
            }
        }
        return limitAdTrack
    }

    override fun addADConfig(adConfig: ADConfig) {
        AdManager.addADConfig(adConfig)
    }

    override fun clearADConfig() {
        AdManager.clearADConfig()
    }

    override fun canShowAD(id: Int): Boolean = AdManager.canShowAD(id)

    override fun showADIfCould(id: Int, context: Activity?, container: ViewGroup?, listener: AdListener?): Boolean  = AdManager.showADIfCould(id, context, container,listener)

    override fun destroyAd(id: Int) {
        AdManager.destroyAd(id)
    }

}
