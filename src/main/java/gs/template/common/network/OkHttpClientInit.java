/*
 * Builds seven OkHttp clients and registers them with OkhttpClientMgr under keys 1 to 7, then
 * starts the network preload. Keys 3, 5 and 6 share one connection pool that each init call
 * creates once, while key 1 builds its own pool. The builder callbacks differ in which
 * interceptors go at the head of the chain, which metrics reporter their listeners feed, and
 * whether the dispatcher is capped.
 */
package gs.template.common.network;

import android.content.Context;

import gs.template.common.network.dns.HttpDnsManager;
import gs.template.common.network.intercepter.CommonParamInterceptor;
import gs.template.common.network.intercepter.ConnectionReuseDetector;
import gs.template.common.network.intercepter.ConnectionReuseRetryInterceptor;
import gs.template.common.network.intercepter.DynamicTimeoutInterceptor;
import gs.template.common.network.intercepter.ErrorHandlingInterceptor;
import gs.template.common.network.intercepter.GoogHostEnableQuicInterceptor;
import gs.template.common.network.intercepter.NoizzHeaderParamsInterceptor;
import gs.template.common.network.monitor.CompositeEventListenerFactory;
import gs.template.common.network.monitor.DefaultEventListenerFactory;
import gs.template.common.network.monitor.MetricsEventListenerFactory;
import gs.template.common.network.monitor.MetricsReporters;
import gs.template.util.http.OkhttpClientMgr;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import tv.athena.klog.api.Logger;

public class OkHttpClientInit {
    
    /**
     * Registers every client before NetworkPreloader starts, then logs; a second call calls
     * initOkHttpClient again for the same keys with a new shared pool.
     */
    public static void init(android.content.Context context) {
        initClients(context);
        NetworkPreloader.INSTANCE.preload();
        Logger.i("OkHttpClientInit", "OkHttpClient Init");
    }
    
    private static void initClients(Context context) {
        // 多个客户端共用的连接池
        ConnectionPool sharedPool = new ConnectionPool(5, 100, TimeUnit.SECONDS);
        OkhttpClientMgr.getIns().initOkHttpClient(1, builder -> buildDefaultClient(100, builder));
        OkhttpClientMgr.getIns().initOkHttpClient(2, builder -> buildAppHeaderClient(builder));
        OkhttpClientMgr.getIns().initOkHttpClient(3, builder -> buildDispatcherLimitedClient(sharedPool, builder));
        OkhttpClientMgr.getIns().initOkHttpClient(6, builder -> buildAppHeaderCommonParamClient(sharedPool, builder));
        OkhttpClientMgr.getIns().initOkHttpClient(5, builder -> buildCommonParamClient(sharedPool, builder));
        OkhttpClientMgr.getIns().initOkHttpClient(4, builder -> buildQuicClient(builder));
        OkhttpClientMgr.getIns().initOkHttpClient(7, builder -> buildHeaderParamsClient(builder));
    }
    
    private static OkHttpClient buildDefaultClient(int keepAliveSeconds, OkHttpClient.Builder builder) {
        builder.eventListenerFactory(new CompositeEventListenerFactory(new DefaultEventListenerFactory(), new MetricsEventListenerFactory(MetricsReporters.INSTANCE.getBasicReporter())));
        // Application interceptors run in the order added, so the timeout interceptor wraps error
        // handling, which in turn wraps the reuse retry.
        builder.addInterceptor(new DynamicTimeoutInterceptor());
        builder.addInterceptor(new ErrorHandlingInterceptor());
        builder.addInterceptor(new ConnectionReuseRetryInterceptor());
        // As a network interceptor, the detector runs only once a connection has been chosen, once
        // for each network request, retries and redirects included.
        builder.addNetworkInterceptor(new ConnectionReuseDetector());
        builder.connectionPool(new ConnectionPool(5, keepAliveSeconds, TimeUnit.SECONDS));
        builder.dns(HttpDnsManager.getDns());
        builder.retryOnConnectionFailure(true);
        // OkHttp requires HTTP_1_1 in this list; HTTP_2 is used where the server negotiates it.
        builder.protocols(Util.immutableList(new Protocol[]{Protocol.HTTP_2, Protocol.HTTP_1_1}));
        // Only the read timeout is raised, to 45 seconds; connect and write timeouts keep the
        // builder's values.
        builder.readTimeout(45L, TimeUnit.SECONDS);
        return builder.build();
    }
    
    private static OkHttpClient buildAppHeaderClient(OkHttpClient.Builder builder) {
        // Index 0 puts the header interceptor ahead of any application interceptors the supplied
        // builder already carries.
        builder.interceptors().add(0, new NoizzHeaderParamsInterceptor());
        return builder.build();
    }
    
    private static OkHttpClient buildDispatcherLimitedClient(ConnectionPool sharedPool, OkHttpClient.Builder builder) {
        // The order is reversed from the other clients, with the image metrics listener before the
        // default one.
        builder.eventListenerFactory(new CompositeEventListenerFactory(new MetricsEventListenerFactory(MetricsReporters.INSTANCE.getImageReporter()), new DefaultEventListenerFactory()));
        builder.connectionPool(sharedPool);
        Dispatcher dispatcher = new Dispatcher();
        // Caps this client at 6 concurrent calls in total; the per-host limit keeps OkHttp's
        // default.
        dispatcher.setMaxRequests(6);
        builder.dispatcher(dispatcher);
        return builder.build();
    }
    
    /**
     * Both interceptors are inserted at index 0, so the later one ends up first. The list becomes
     * [CommonParamInterceptor, NoizzHeaderParamsInterceptor, ...].
     */
    private static OkHttpClient buildAppHeaderCommonParamClient(ConnectionPool sharedPool, OkHttpClient.Builder builder) {
        builder.interceptors().add(0, new NoizzHeaderParamsInterceptor());
        // Same pool as keys 3 and 5, so connections opened here can serve those clients and the
        // reverse.
        builder.connectionPool(sharedPool);
        builder.eventListenerFactory(new CompositeEventListenerFactory(new DefaultEventListenerFactory(), new MetricsEventListenerFactory(MetricsReporters.INSTANCE.getDownloadReporter())));
        builder.interceptors().add(0, new CommonParamInterceptor(true));
        return builder.build();
    }
    
    private static OkHttpClient buildCommonParamClient(ConnectionPool sharedPool, OkHttpClient.Builder builder) {
        builder.connectionPool(sharedPool);
        builder.eventListenerFactory(new CompositeEventListenerFactory(new DefaultEventListenerFactory(), new MetricsEventListenerFactory(MetricsReporters.INSTANCE.getDownloadReporter())));
        // Same setup as key 6 but without the header interceptor, so only the common-param
        // interceptor sits at the head.
        builder.interceptors().add(0, new CommonParamInterceptor(true));
        return builder.build();
    }
    
    private static OkHttpClient buildQuicClient(OkHttpClient.Builder builder) {
        builder.interceptors().add(0, new GoogHostEnableQuicInterceptor());
        return builder.build();
    }
    
    private static OkHttpClient buildHeaderParamsClient(OkHttpClient.Builder builder) {
        // Same setup as key 2, registered separately under key 7.
        builder.interceptors().add(0, new NoizzHeaderParamsInterceptor());
        return builder.build();
    }
    
    public OkHttpClientInit() {
        super();
    }
}
