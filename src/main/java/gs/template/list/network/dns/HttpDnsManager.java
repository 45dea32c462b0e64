/*
 * Supplies OkHttp with DNS resolution backed by the GSLB HttpDnsService. The private constructor
 * initializes the service, wraps it in an HttpDnsClient, and exposes lookupHost as an okhttp3.Dns
 * callback. Every lookup is recorded in DnsResultRecorder before its outcome is returned or
 * thrown. Setup also routes GSLB log messages to MLog and GSLB statistics to a Hiido report that
 * is enriched with the app's foreground and background state.
 */
package gs.template.list.network.dns;

import com.yy.gslbsdk.HttpDnsService;
import com.yy.hiidostatis.api.HiidoSDK;

import gs.template.util.AppConfigSpeedUpHelper;
import gs.template.util.BasicConfig;
import gs.template.util.CommonUtils;
import gs.template.util.IActivityLifecycleService;
import gs.template.util.hiido.HiidoManager;
import gs.template.util.log.MLog;
import gs.template.util.taskexecutor.smartdns.GSLBDnsExecutor;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;
import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;

public class HttpDnsManager {

    private static final String APP_ID = "YOUR_GSLB_APP_ID";
    private static final String TAG = "OkHttpDns";
    private static final String[] HOSTS = {"host1.example", "host2.example", "host3.example", "host4.example", "host5.example"};

    private static HttpDnsManager instance;
    private HttpDnsService mHttpDnsService = null;
    private Dns dnsCallback;
    private HttpDnsClient dnsResolver = null;

    private HttpDnsManager() {
        //region 初始化sdk
        initHttpDns();
        // initHttpDns must run first, because the client is built around mHttpDnsService, which
        // stays null until then.
        dnsResolver = new HttpDnsClient(mHttpDnsService);
        //endregion

        dnsCallback = this::lookupHost;
    }


    /**
     * The result is recorded before it is checked, so failed lookups are recorded too. A failed
     * result that carries no error object is not thrown, and its list is returned as it is.
     */
    private List lookupHost(String hostname) throws UnknownHostException {
        Logger.i(TAG, "hostname begin = " + hostname);
        final DnsResult entry = dnsResolver.lookup(hostname);
        DnsResultRecorder.INSTANCE.record(hostname, entry);

        if (!entry.isSuccess() && entry.getError() != null) {
            throw entry.getError();
        }
        Logger.i(TAG, "hostname end = " + hostname + ", " + entry.getList());

        return entry.getList();
    }

    private void initHttpDns() {
        String serverCountry = CommonUtils.getServerCountry();
        MLog.info(TAG, "initHttpDns CountryWup:" + serverCountry);

        mHttpDnsService = HttpDnsService.getService(BasicConfig.getInstance().getAppContext(),
                APP_ID, new GSLBDnsExecutor(), getHiidoId(), serverCountry);
        mHttpDnsService.setLogEnabled(BasicConfig.getInstance().isDebuggable());

        mHttpDnsService.setGslbEventMessager(HttpDnsManager::logGslbEvent);

        // 缓存过期时间,默认7天
        int cacheMax = AppConfigSpeedUpHelper.INSTANCE.getInt("gslb_cache_max_expired", 604800);
        Logger.i(TAG, "cacheMax = " + cacheMax);
        mHttpDnsService.setCacheMaxExpired(cacheMax);
        mHttpDnsService.setGslbStatistic(HttpDnsManager::reportGslbStatistic);
    }

    private static void logGslbEvent(String msg) {
        MLog.info("GslbEvent", "HttpDnsService " + msg);
    }

    /**
     * host and ts are read before the map is enriched. If ts is missing or not numeric, the
     * exception is logged and subSrc stays 0, event keeps any host already read, and the report is
     * still sent.
     */
    private static void reportGslbStatistic(Map params) {
        String event = "";
        int subSrc = 0;
        try {
            event = (String) params.get("host");
            subSrc = Integer.valueOf((String) params.get("ts"));
        } catch (Throwable e) {
            Logger.e("GslbEvent", "error", e);
        }

        // The lifecycle flags are written into the map the SDK passed in, so they become part of
        // the reported parameters.
        IActivityLifecycleService actService = Axis.Companion.getService(IActivityLifecycleService.class);
        if (actService != null) {
            params.put("appIsBackground", String.valueOf(actService.getAppIsBackGround()));
            params.put("appIsForegroundLaunch", String.valueOf(actService.getAppForegroundLaunch()));
        }

        Logger.d("GslbEvent", "GslbStatistic: " + params);
        HiidoSDK.instance().reportSrcData(50240, event, "Gslb", subSrc, params);
    }

    public static String getHiidoId() {
        return HiidoManager.getHiidoId();
    }
}
