/*
 * Sets up AppsFlyer tracking at startup and forwards its conversion data to the Hiido SDK. init
 * sets the customer id from the current Hiido id, registers the conversion and purchase-validation
 * listeners, saves the AppsFlyer UID and starts tracking. Once the hdid arrives,
 * AppsFlyerHdidReceiver resets the customer id and starts tracking again.
 */
package gs.template.common.appsflyer

import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.util.BasicConfig
import gs.template.util.hiido.HiidoManager
import tv.athena.util.pref.CommonPref
import org.json.JSONObject
import tv.athena.klog.api.Logger

object AppsFlyerImpl {
    private val APPS_FLYER_DATA = "appsflyer-data"
    val APPS_FLYER_UID = "appsflyer-uid"
    internal val APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY"
    internal val TAG = "AppsFlyerImpl"

    fun init(context: Application) {
        // Record the install store only once
        if (!context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE).contains("INSTALL_STORE")) {
            context.getSharedPreferences(APPS_FLYER_DATA, Context.MODE_PRIVATE)
                .edit()
                .putString("INSTALL_STORE", "BIUGOLITE")
                .apply()
        }
        val hiidoId = HiidoManager.getHiidoId()
        setCustomerUserId(hiidoId)

        AppsFlyerLib.getInstance().init(APPSFLYER_KEY, AppsFlyerConversionDataListener(), BasicConfig.getInstance().appContext)
        // The callback runs later. With a non-null hdid, it sets that hdid as the customer id and
        // calls startTracking a second time on the UI thread.
        HiidoSDK.instance().getHdid(context, AppsFlyerHdidReceiver(context))
        AppsFlyerLib.getInstance().setDebugLog(BasicConfig.getInstance().isDebuggable)
        AppsFlyerLib.getInstance().setCollectAndroidID(true)
        AppsFlyerLib.getInstance().setCollectIMEI(false)

        AppsFlyerLib.getInstance().registerValidatorListener(BasicConfig.getInstance().appContext, AppsFlyerValidatorListener())
        Property()
        // Saved in CommonPref under the non-private APPS_FLYER_UID key, so other code can read it
        // back.
        val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
        CommonPref.instance().putString(APPS_FLYER_UID, appsFlyerUID)
        AppsFlyerLib.getInstance().startTracking(context, APPSFLYER_KEY)
        Logger.i(TAG, "init startTracking hdid=" + HiidoManager.getHiidoId())
    }

    internal fun setCustomerUserId(hdid: String) {
        Logger.i(TAG, "setCustomerUserId hdid:" + hdid)
        AppsFlyerLib.getInstance().setCustomerUserId(hdid)
    }

    internal fun reportAppsFlyer(conversionData: MutableMap<String, Any>?) {
        // Stays empty when the map is null or empty, so Hiido receives "" rather than "{}".
        var temp = ""
        if (conversionData != null && !conversionData.isEmpty()) {
            Logger.i(TAG, "conversionData not empty!")

            // Turns the map into one JSON object; for example, {a=1} becomes {"a":1}.
            val jObj = JSONObject(conversionData)
            temp = jObj.toString()
        }
        Logger.i(TAG, "data:%s", temp)
        HiidoSDK.instance().reportAppsflyer(temp)
    }

}
