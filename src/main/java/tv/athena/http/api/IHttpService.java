package tv.athena.http.api;

import java.util.concurrent.TimeUnit;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 10}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\bf\u0018\u00002\u00020\u0001:\u0001\fJ\"\u0010\u0002\u001a\b\u0012\u0004\u0012\u0002H\u00040\u0003\"\u0004\b\0\u0010\u00042\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u0002H\u00040\u0006H&J\b\u0010\u0007\u001a\u00020\bH&J!\u0010\t\u001a\u0002H\u0004\"\u0004\b\0\u0010\u00042\f\u0010\n\u001a\b\u0012\u0004\u0012\u0002H\u00040\u0006H&\u00a2\u0006\u0002\u0010\u000b\u00a8\u0006\r", d2 = {"Ltv/athena/http/api/IHttpService;",
        "", "buildRequest", "Ltv/athena/http/api/IRequest;", "T", "resultType", "Ljava/lang/Class;", "config",
        "Ltv/athena/http/api/IHttpService$IHttpConfig;", "create", "service", "(Ljava/lang/Class;)Ljava/lang/Object;",
        "IHttpConfig", "basehttp-api_release"})
public interface IHttpService {

    @Metadata(mv = {1, 1, 10}, d1 = "\0Z\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\n\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00002\u0006\u0010\u0003\u001a\u00020\u0004H&J!\u0010\u0005\u001a\u00020\u00002\u0012\u0010\u0006\u001a\n\u0012\u0006\b\u0001\u0012\u00020\b0\u0007\"\u00020\bH&\u00a2\u0006\u0002\u0010\tJ!\u0010\n\u001a\u00020\u00002\u0012\u0010\u000b\u001a\n\u0012\u0006\b\u0001\u0012\u00020\f0\u0007\"\u00020\fH&\u00a2\u0006\u0002\u0010\rJ\b\u0010\u000e\u001a\u00020\u000fH&J\u0010\u0010\u0010\u001a\u00020\u00002\u0006\u0010\u0010\u001a\u00020\u0011H&J\u0010\u0010\u0012\u001a\u00020\u00002\u0006\u0010\u0012\u001a\u00020\u0013H&J\u0018\u0010\u0014\u001a\u00020\u00002\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0016H&J\u001a\u0010\u0018\u001a\u00020\u00002\u0006\u0010\u0019\u001a\u00020\u001a2\b\b\u0002\u0010\u001b\u001a\u00020\u001cH&J\u0010\u0010\u001d\u001a\u00020\u00002\u0006\u0010\u001e\u001a\u00020\u001fH&J\u0010\u0010 \u001a\u00020\u00002\u0006\u0010!\u001a\u00020\u001aH&J\u001a\u0010\"\u001a\u00020\u00002\u0006\u0010#\u001a\u00020\u001a2\b\b\u0002\u0010\u001b\u001a\u00020\u001cH&J\u0010\u0010$\u001a\u00020\u00002\u0006\u0010%\u001a\u00020\u001fH&J\u0010\u0010&\u001a\u00020\u00002\u0006\u0010&\u001a\u00020\u0011H&J\u0010\u0010'\u001a\u00020\u00002\u0006\u0010'\u001a\u00020\u0011H&J\u001a\u0010(\u001a\u00020\u00002\u0006\u0010\u0019\u001a\u00020\u001a2\b\b\u0002\u0010\u001b\u001a\u00020\u001cH&\u00a8\u0006)", d2 = {"Ltv/athena/http/api/IHttpService$IHttpConfig;",
            "", "addRequestAdapterFactory", "requestAdapterFactory", "Ltv/athena/http/api/RequestAdapter$Factory;",
            "addRequestInterceptor", "requestInterceptor", "", "Ltv/athena/http/api/IRequestInterceptor;",
            "([Ltv/athena/http/api/IRequestInterceptor;)Ltv/athena/http/api/IHttpService$IHttpConfig;",
            "addResponseInterceptor", "interceptor", "Ltv/athena/http/api/IResponseInterceptor;",
            "([Ltv/athena/http/api/IResponseInterceptor;)Ltv/athena/http/api/IHttpService$IHttpConfig;", "apply",
            "Ltv/athena/http/api/IHttpService;", "convertToHttps", "", "dns", "Ltv/athena/http/api/IDns;",
            "putBaseUrlMapping", "key", "", "url", "readTimeout", "timeout", "", "unit",
            "Ljava/util/concurrent/TimeUnit;", "reportMatrixReturnCode", "sCode", "", "setCacheMaxAge", "maxAge",
            "setConnectTimeout", "connTimeOut", "setCurrentRetryCount", "retryCount", "useCache", "useLog",
            "writeTimeout", "basehttp-api_release"})
    public interface IHttpConfig {
        @NotNull
        IHttpService apply();

        @NotNull
        IHttpConfig dns(@NotNull IDns dns);

        @NotNull
        IHttpConfig putBaseUrlMapping(@NotNull String key, @NotNull String url);

        @NotNull
        IHttpConfig readTimeout(long timeout, @NotNull TimeUnit unit);

        @NotNull
        IHttpConfig setConnectTimeout(long connTimeOut, @NotNull TimeUnit unit);

        @NotNull
        IHttpConfig writeTimeout(long timeout, @NotNull TimeUnit unit);

        @Metadata(mv = {1, 1, 10})
        public static final class Companion {
        }
    }

    @NotNull
    IHttpConfig getConfig();

    <T> T create(@NotNull Class<T> service);
}
