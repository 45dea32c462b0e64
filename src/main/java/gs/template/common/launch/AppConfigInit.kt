/*
 * Configures the remote config client at startup and signals readiness through initFinishLiveData.
 * initAppConfig picks the production or test host and hands AppConfig a JSON extend info built
 * from locale, network, clock, device id and ROM, keeping a copy for requestConfigByIP. Readiness
 * comes from the first ConfigChangedEvent on onRefreshConfigEvent or from RequestConfigCallback
 * after the direct POST.
 */
package gs.template.common.launch

import android.arch.lifecycle.MutableLiveData
import android.os.SystemClock
import android.text.format.Time
import com.yy.hiidostatis.defs.obj.Property
import gs.template.util.BasicConfig
import gs.template.util.CommonUtils
import gs.template.util.ConfigExtendInfo
import gs.template.util.DeviceUtils
import gs.template.util.NetworkUtils
import gs.template.util.NoizzConfigApi
import gs.template.util.RomUtils
import gs.template.util.env.EnvUriSetting
import gs.template.util.hiido.HiidoManager
import gs.template.util.http.IPDirectManager
import tv.athena.util.pref.CommonPref
import gs.template.util.uriprovider.Env
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.TimeZone
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.callback.ConfigChangedEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.JsonUtil
import tv.athena.util.StringUtils

object AppConfigInit {
    /**
     * Only true is ever written: set directly by onRefreshConfigEvent or posted by
     * RequestConfigCallback.
     */
    val initFinishLiveData = MutableLiveData<Boolean>()
    /**
     * Reset in initAppConfig, so onRefreshConfigEvent logs the time from that call to the first
     * config event.
     */
    private var startTime = SystemClock.uptimeMillis()
    /**
     * Empty until initAppConfig serializes the extend info; requestConfigByIP parses it with
     * JSONObject, which throws on an empty string, so initAppConfig must run first.
     */
    private var extendJson = ""

    fun initAppConfig() {
        Sly.subscribe(this)
        Logger.w("AppConfigTask", "initAppConfig")
        startTime = SystemClock.uptimeMillis()
        val host = if (EnvUriSetting.getUriSetting() == Env.Product) {
            "http://config.example"
        } else {
            "http://config-test.example"
        }
        AppConfig.initConfigs("TemplateTool", EnvUriSetting.host(host))
        // extendInfo是对app的描述性信息
        Logger.w("AppConfigTask", "setExtendJson")
        val country = CommonUtils.getServerCountry()
        // On Wi-Fi, or without a SIM mcc/mnc, this is the server country (or the system country if
        // that is empty) plus "_wifi", e.g. "US_wifi"; otherwise it is the SIM mcc/mnc itself.
        val mccMnc: String = if (NetworkUtils.isWifiActive(AppGlobals.getAppContext())) {
            "${if (!StringUtils.isEmpty(country)) country else DeviceUtils.getSystemCountry()}_wifi"
        } else {
            val simMccMnc = DeviceUtils.getMccMnc()
            if (StringUtils.isEmpty(simMccMnc)) {
                "${if (!StringUtils.isEmpty(country)) country else DeviceUtils.getSystemCountry()}_wifi"
            } else {
                simMccMnc
            }
        }
        val sdf = SimpleDateFormat("HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("GMT+08")
        val currentTimeCst = sdf.format(Date())
        // For "09:05:30" the hour is characters 0-1 ("09") and the minute characters 3-4 ("05"),
        // kept as GMT+08 strings; the next two values use the device's own time zone instead.
        val currentHourCst = currentTimeCst.substring(0, 2)
        val currentMinuteCst = currentTimeCst.substring(3, 5)

        val baseTime = Time()
        baseTime.setToNow()
        val currentHour = baseTime.hour
        val currentMinute = baseTime.minute
        val randomNum = Random().nextInt(10)
        val hiidoId = HiidoManager.getHiidoId()
        // The id's last character read as a hex digit, so 0..15, e.g. a trailing "b" gives 11; an
        // empty id or a non-hex last character throws here, outside the try block.
        val deviceRandom = Integer.parseInt(hiidoId.last().toString(), 16)
        val isDebug = BasicConfig.getInstance().isDebuggable
        val isDebugNum = if (isDebug) 1 else 0
        val rom = romString()
        Logger.i("AppConfigTask", "initAppConfig mccMnc $mccMnc, country = $country channel = DEMOAPP", "deviceRandom = $deviceRandom")
        val configExtendInfo = ConfigExtendInfo(
            DeviceUtils.getSystemCountryLanguage(),
            mccMnc,
            country,
            HiidoManager.getHiidoId(),
            currentHourCst,
            currentMinuteCst,
            currentHour,
            currentMinute,
            "DEMOAPP",
            randomNum,
            deviceRandom,
            isDebugNum,
            rom
        )
        try {
            val json = JsonUtil.toJson(configExtendInfo)
            json?.let {
                Logger.i("AppConfigTask", "ConfigExtendInfo $json")
                AppConfig.setExtendInfo(json)
                extendJson = json
            }
        } catch (t: Throwable) {
            Logger.e("AppConfigTask", "initAppConfig error:$configExtendInfo", t)
        }
    }

    private fun romString(): String {
        // Checks run top to bottom and the first match wins; an unrecognized ROM yields an empty
        // string.
        return when {
            RomUtils.isMiuiRom() -> "MIUI"
            RomUtils.isHuaweiRom() -> "HUAWEI"
            RomUtils.isMeizuRom() -> "MEIZU"
            RomUtils.checkIs360Rom() -> "360"
            RomUtils.isOppoRom() -> "OPPO"
            RomUtils.isVivoRom() -> "VIVO"
            RomUtils.isLetvRom() -> "LETV"
            RomUtils.isZTERom() -> "ZTE"
            RomUtils.isLenovoRom() -> "LENOVO"
            RomUtils.isCoolPadRom() -> "COOLPAD"
            else -> ""
        }
    }

    @MessageBinding
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        Logger.w("AppConfigTask", "onRefreshConfigEvent")
        reportTimeCost(SystemClock.uptimeMillis() - startTime, false)
        // Unsubscribing means only the first config event after initAppConfig reports timing and
        // sets the LiveData.
        Sly.unSubscribe(this)
        initFinishLiveData.value = true
    }

    /**
     * 请求下发配置
     */
    fun requestConfigByIP() {
        // Proceeds only when IP direct access is needed and the stored first-request flag is true;
        // a missing CommonPref instance reads as false, so nothing is sent.
        if (!IPDirectManager.needIPDirect()) {
            return
        }
        if (!isFirstRequest()) {
            return
        }
        // This local value, not the field, is passed to the callback so it times the direct
        // request alone.
        val startTime = SystemClock.uptimeMillis()
        Logger.i("AppConfigTask", "requestConfigByIP")
        val configRequest = ConfigRequest()
        configRequest.extendInfo = extendJson
        val requestBodyParams = JSONObject()
        val requestMap = configRequest.praseRequestMap()
        requestMap.forEach {
            requestBodyParams.put(it.key, it.value)
        }
        // Replaced with a parsed object so extendInfo is nested as JSON in the body rather than
        // sent as a string.
        requestBodyParams.put("extendInfo", JSONObject(configRequest.extendInfo))
        Axis.getService(IHttpService::class.java)?.let { httpService ->
            httpService.create(NoizzConfigApi::class.java)?.let { api ->
                val request = api.postConfigs(getUrl(), "application/json", "config-api.example", requestBodyParams.toString())
                request?.enqueue(RequestConfigCallback(startTime))
            }
        }
        // Cleared even when no HTTP service or API is available, so later launches skip the direct
        // request while the flag stays false.
        setFirstRequest(false)
    }

    private fun getUrl(): String {
        return "http://config.example/configs/mob"
    }

    internal fun reportTimeCost(costTime: Long, isInit: Boolean) {
        // key2 is "1" for the direct request callback and "0" for the config change event.
        val infoProperty = Property().apply {
            putString("key1", "$costTime")
            putString("key2", if (isInit) "1" else "0")
        }
        Logger.w("AppConfigTask", "AppConfigInit cost = $costTime")
    }

    private fun isFirstRequest() = CommonPref.instance()?.getBoolean("is_config_first_request", true) ?: false

    private fun setFirstRequest(isFirstRequest: Boolean) {
        CommonPref.instance()?.putBoolean("is_config_first_request", isFirstRequest)
    }
}
