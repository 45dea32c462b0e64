/*
 * Gives callers opt-in gzip handling. A request carrying Biugo-Encoding has that value sent as
 * Accept-Encoding instead. If the server then answers with a gzip body, this interceptor inflates
 * the body itself.
 */
package gs.template.common.network.intercepter;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

/**
 * 负责解压网络请求数据, 而非所有请求都要解压
 */
public final class GzipDecodeInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder modifyBuilder = originRequest.newBuilder();

        boolean unzip = false;
        String biugoEncoding = originRequest.header("Biugo-Encoding");
        // 定制的解压头添加, 系统会添加 "Accept-Encoding", 我们改成 biugoEncoding
        if(biugoEncoding != null) {
            unzip = true;
            modifyBuilder.header("Accept-Encoding", biugoEncoding).removeHeader("Biugo-Encoding");
        }

        Response originResponse = chain.proceed(modifyBuilder.build());

        // The returned response points at the caller's original request, still holding
        // Biugo-Encoding, rather than at the rewritten one.
        Response.Builder modifyResponseBuilder = originResponse.newBuilder().request(originRequest);
        // Inflating needs three things: the opt-in header, a Content-Encoding of gzip in any
        // letter case, and a response that has a body.
        if(unzip && "gzip".equalsIgnoreCase(originResponse.header("Content-Encoding"))
                && HttpHeaders.hasBody(originResponse)){
            GzipSource responseBody = new GzipSource(originResponse.body().source());
            //建造新的response
            Headers headers = originResponse.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build();
            // Content-Encoding and Content-Length are dropped because the inflated body no longer
            // matches them, which is also why the new body length is -1, meaning unknown.
            modifyResponseBuilder.headers(headers);

            String contentType = originResponse.header("Content-Type");
            modifyResponseBuilder.body(new RealResponseBody(contentType, -1L, Okio.buffer(responseBody)));
        }

        return modifyResponseBuilder.build();
    }
}
