/*
 * Gives OkHttp a Dns backed by a lazily created singleton around HttpDnsService. Construction sets
 * up the service, wraps it in DnsImp and binds resolve as the Dns; each lookup result is recorded
 * with DnsResolver, and its error is thrown on failure. Service events are logged, and its
 * statistics are tagged with app foreground state and reported through HiidoSDK.
 */
package gs.template.common.network.dns;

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
    private Dns dns;
    private DnsImp resolver = null;
    private HttpDnsService mHttpDnsService = null;
    private static final String[] preloadHosts = new String[]{
            "alpha.service.example",
            "beta.service.example",
            "gamma.service.example",
            "delta.content.example",
            "epsilon.content.example",
    };

    /**
     * Throws only when the lookup failed and carries an error; a failed result with no error
     * returns its list as it stands.
     */
    private List resolve(String hostname) throws UnknownHostException {
        Logger.i("OkHttpDns", "hostname begin = " + hostname);

        DnsResult result = resolver.lookup(hostname);
        DnsResolver.INSTANCE.recordResult(hostname, result);
        if (!result.isSuccess() && result.getError() != null) {
            throw result.getError();
        }
        Logger.i("OkHttpDns", "hostname end = " + hostname + ", " + result.getList());
        return result.getList();
    }

    private HttpDnsManager() {
        // Must run before DnsImp is built, because the resolver receives mHttpDnsService and would
        // otherwise get null.
        initHttpDns();
        resolver = new DnsImp(mHttpDnsService);
        dns = this::resolve;
    }

    private void initHttpDns() {
        String country = CommonUtils.getServerCountry();
        MLog.info("OkHttpDns", "initHttpDns CountryWup:" + country);

        mHttpDnsService = HttpDnsService.getService(BasicConfig.getInstance().getAppContext(),
                "YOUR_GSLB_APP_ID", new GSLBDnsExecutor(),
                getHiidoId(),
                country);
        mHttpDnsService.setLogEnabled(BasicConfig.getInstance().isDebuggable());
        mHttpDnsService.setGslbEventMessager(reason -> {
            logGslbEvent(reason);
        });

        // 缓存最长过期时间，默认一周（秒）
        int cacheMaxExpired = AppConfigSpeedUpHelper.INSTANCE.getInt("gslb_cache_max_expired", 604800);
        Logger.i("OkHttpDns", "cacheMax = " + cacheMaxExpired);
        mHttpDnsService.setCacheMaxExpired(cacheMaxExpired);
        mHttpDnsService.setGslbStatistic(data -> {
            reportGslbStatistic(data);
        });
    }

    private static void logGslbEvent(String message) {
        MLog.info("GslbEvent", "HttpDnsService " + message);
    }

    private static void reportGslbStatistic(Map data) {
        String host = "";
        int ts = 0;
        // Host is read before ts, so a missing or non-numeric ts such as "abc" is logged and
        // reported as 0 while the host is kept.
        try {
            host = (String) data.get("host");
            String tsStr = (String) data.get("ts");
            ts = Integer.valueOf(tsStr);
        } catch (Throwable e) {
            Logger.e("GslbEvent", "error", e);
        }

        IActivityLifecycleService service = Axis.Companion.getService(IActivityLifecycleService.class);
        // The app-state entries are written into the caller's map, and they are left out when no
        // lifecycle service is registered.
        if (service != null) {
            data.put("appIsBackground", String.valueOf(service.getAppIsBackGround()));
            data.put("appIsForegroundLaunch", String.valueOf(service.getAppForegroundLaunch()));
        }
        Logger.d("GslbEvent", "GslbStatistic: " + data);
        HiidoSDK.instance().reportSrcData(50240, host, "Gslb", ts, data);
    }

    private static HttpDnsManager instance;


    /**
     * Synchronized so that only one instance is built; the first caller runs the whole
     * HttpDnsService setup on its own thread.
     */
    public static synchronized HttpDnsManager getInstance() {
        if (null == instance) {
            instance = new HttpDnsManager();
        }
        return instance;
    }

    public static Dns getDns() {
        return getInstance().dns;
    }

    public static String getHiidoId() {
        return HiidoManager.getHiidoId();
    }
}
