/*
 * Rewrites each outgoing OkHttp request before passing it down the chain. It adds a fixed set of
 * Dw-* and X-traceid headers to every request. When enabled at construction, it also appends os
 * and version query parameters to GET requests. The user agent and the Dw-Hd value are fetched
 * lazily and cached in the instance, while version and package name are captured once when the
 * instance is built.
 */
package gs.template.common.network.intercepter;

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

public class CommonParamInterceptor implements Interceptor {

    private String  userAgent;
    private String  hiidoId;
    /**
     * Both values are read once, when the interceptor is constructed, and reused for every request
     * it handles.
     */
    private String  appVersion = RuntimeContext.getVersion();
    private String  packageName = RuntimeContext.getPackageName();
    private boolean addCommonParams;

    public CommonParamInterceptor(boolean addCommonParams) {
        this.addCommonParams = addCommonParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request          request          = chain.request();
        RequestBody      requestBody      = request.body();
        HttpUrl.Builder urlBuilder = request.url().newBuilder()
                .encodedQuery(request.url().encodedQuery())
                .encodedPath(request.url().encodedPath());

        // Upper-casing lets a lowercase "get" match too; every other method keeps its URL
        // unchanged.
        switch (request.method().toUpperCase()) {
            case "GET":
                if (addCommonParams) {
                    urlBuilder.addQueryParameter("os", "android");
                    urlBuilder.addQueryParameter("version", appVersion);
                }
                break;
        }

        Request newRequest = request.newBuilder()
                .method(request.method(), requestBody)
                .url(urlBuilder.build())
                .removeHeader("Dw-Ua")
                .addHeader("Dw-Ua", getUserAgent())
                .addHeader("Dw-Uid", "0")
                .addHeader("Dw-State", HttpParamHelper.getStateStr())
                .addHeader("Dw-Pkg", packageName)
                .addHeader("X-traceid", CommonUtils.getCommonTraceId())
                .addHeader("Dw-Hd", getHiidoIdCached())
                .build();

        return chain.proceed(newRequest);
    }

    /**
     * Keeps the helper's value after the first non-empty result; while it stays null or empty,
     * each request asks the helper again.
     */
    private String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = HttpParamHelper.getUA();
        }
        return userAgent;
    }

    /**
     * Same lazy caching as getUserAgent, here for the Dw-Hd header value.
     */
    private String getHiidoIdCached() {
        if (TextUtils.isEmpty(hiidoId)) {
            hiidoId = HttpParamHelper.getHiidoId();
        }
        return hiidoId;
    }

}
