/*
 * Lets a caller opt into gzip by setting a Biugo-Encoding header: its value is sent as
 * Accept-Encoding and the custom header is dropped. A gzip-encoded reply that has a body is then
 * decompressed as it is read. The returned response always carries the caller's original request
 * rather than the rewritten one.
 */
package gs.template.list.network.intercepter;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

public final class GzipDecodeInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        String acceptedEncodingHeader = originalRequest.header("Biugo-Encoding");
        // Decoding happens only when the caller set Biugo-Encoding, so a gzip reply to any other
        // request passes through untouched.
        boolean transparentGzip = false;
        if (acceptedEncodingHeader != null) {
            transparentGzip = true;
            requestBuilder.header("Accept-Encoding", acceptedEncodingHeader)
                    .removeHeader("Biugo-Encoding");
        }

        Request proceedRequest = requestBuilder.build();
        Response proceedResponse = chain.proceed(proceedRequest);
        Response.Builder originalResponse = proceedResponse.newBuilder()
                .request(originalRequest);
        if (transparentGzip && "gzip".equalsIgnoreCase(
                proceedResponse.header("Content-Encoding"))
                && HttpHeaders.hasBody(proceedResponse)) {
            // 对内容进行解壓缩
            GzipSource responseBody = new GzipSource(proceedResponse.body().source());

            // 因为Content-Encoding发生变化，所以需要重新设置内容编码相关Header
            Headers strippedHeaders = proceedResponse.headers().newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build();

            originalResponse.headers(strippedHeaders);
            String contentType = proceedResponse.header("Content-Type");
            // Length is -1 because the decompressed size is unknown until the stream has been
            // read.
            originalResponse.body(new RealResponseBody(contentType, -1L, Okio.buffer(responseBody)));
        }

        return originalResponse.build();
    }
}
