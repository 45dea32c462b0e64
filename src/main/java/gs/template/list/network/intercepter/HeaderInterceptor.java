/*
 * Rewrites every outgoing request with a fixed set of Dw-* identity headers plus a trace id, and
 * for GET requests can append os and version query parameters. Instance fields cache the package
 * name, user agent and hiido id, so one interceptor serves all calls without asking
 * HttpParamHelper again once a value is non-empty.
 */
package gs.template.list.network.intercepter;

import android.text.TextUtils;

import gs.template.util.CommonUtils;
import gs.template.util.RuntimeContext;
import gs.template.util.http.HttpParamHelper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http请求 header拦截器
 */
public class HeaderInterceptor implements Interceptor {
    /**
     * Every request passes through here; the package name is read at construction, the user agent
     * and hiido id are filled lazily on first use.
     */
    private String pkgName = RuntimeContext.getPackageName();
    private String hiidoId;
    private String userAgent;
    private String version;
    private boolean sendVersion;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();

        // The builder starts as a copy of the current URL, so parameters added below are appended
        // after the existing query.
        HttpUrl.Builder urlBuilder = request.url().newBuilder()
                .encodedQuery(request.url().encodedQuery())
                .encodedPath(request.url().encodedPath());
        // Upper-casing lets a lower-case method name still match. Only GET is changed; POST and
        // every other method keep their URL.
        switch (request.method().toUpperCase()) {
            case "GET":
                if (sendVersion) {
                    urlBuilder.addQueryParameter("os", "android");
                    urlBuilder.addQueryParameter("version", version);
                }
                break;
            case "POST":
                break;
            default:
                break;
        }

        // OkHttp's addHeader rejects null values, so each helper used here must return non-null.
        // Dw-Uid is always sent as 0.
        return chain.proceed(
                request.newBuilder()
                        .method(request.method(), body)
                        .url(urlBuilder.build())
                        .removeHeader("Dw-Ua")// Dw-Ua放在后面，覆盖内部原有UA
                        .addHeader("Dw-Ua", getUserAgent())
                        .addHeader("Dw-Uid", "0")
                        .addHeader("Dw-State", HttpParamHelper.getStateStr())
                        .addHeader("Dw-Pkg", pkgName)
                        .addHeader("X-traceid", CommonUtils.getCommonTraceId())
                        .addHeader("Dw-Hd", getHiidoId())
                        .build());
    }

    /**
     * An empty or null result is not cached, so the helper is asked again on the next request
     * until it returns a value.
     */
    private String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = HttpParamHelper.getUA();
        }
        return userAgent;
    }

    /**
     * Uses the same lazy caching as getUserAgent.
     */
    private String getHiidoId() {
        if (TextUtils.isEmpty(hiidoId)) {
            hiidoId = HttpParamHelper.getHiidoId();
        }
        return hiidoId;
    }
}
