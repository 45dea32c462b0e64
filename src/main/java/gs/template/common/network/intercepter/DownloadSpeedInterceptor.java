/*
 * Measures download throughput by wrapping each response body's source in a byte-counting stream.
 * When the stream ends or a read throws, it derives a KB/s figure from the byte total and the time
 * since the wrapper was created. That figure is logged and handed to DownloadSpeedMonitor. Samples
 * below the byte and time thresholds are dropped.
 */
package gs.template.common.network.intercepter;

import android.os.SystemClock;

import gs.template.util.share.DownloadSpeedMonitor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import tv.athena.klog.api.Logger;

/**
 * 测试下载速度
 */
public class DownloadSpeedInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request  request  = chain.request();
        Response response = chain.proceed(request);

        ResponseBody body = response.body();
        if (body != null) {
            MediaType mediaType     = body.contentType();
            String    mediaTypeName = "";
            if (mediaType != null) {
                mediaTypeName = mediaType.toString();
            }
            // The wrapper, and so its clock, is created only after chain.proceed has returned
            // headers, so the sample covers body transfer only; a missing content type becomes an
            // empty string.
            body = new RealResponseBody(mediaTypeName, body.contentLength(), Okio.buffer(new SpeedSource(body.source())));
        }

        return response.newBuilder().body(body).build();
    }

    private class SpeedSource extends ForwardingSource {
        private long totalBytes = 0L;
        private long startNanos = SystemClock.elapsedRealtimeNanos();

        SpeedSource(Source delegate) {
            super(delegate);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long read;
            try {
                read = super.read(sink, byteCount);
            } catch (Throwable e)  {
                long elaspedNanos = SystemClock.elapsedRealtimeNanos() - startNanos;
                // A failed read still records a partial sample from the bytes counted so far, then
                // rethrows the original error unchanged.
                if (elaspedNanos > 100000 && totalBytes > 5000) {
                    float speedSecond = (float)elaspedNanos/1000000000;
                    int speedKb = (int) ((totalBytes >> 10) / speedSecond);
                    Logger.d("DownloadSpeedIntercepter", "Speed Size %s/%s = %s", totalBytes, speedSecond, speedKb);
                    DownloadSpeedMonitor.INSTANCE.addSpeedSample(totalBytes, speedKb, 2);
                }
                throw e;
            }

            long elaspedNanos = SystemClock.elapsedRealtimeNanos() - startNanos;
            // Only positive reads add to the total; a non-positive result, such as -1 at end of
            // stream, triggers the sample instead.
            if (read > 0) {
                totalBytes += read;
            } else {
                if (elaspedNanos > 100000 && totalBytes > 5000) {
                    float speedSecond = (float)elaspedNanos/1000000000;
                    // Bytes are shifted down to whole KB before dividing, so 2,097,152 bytes read
                    // over 2.0 s gives 2048 / 2.0 = 1024 KB/s.
                    int speedKb = (int) ((totalBytes >> 10) / speedSecond);
                    Logger.d("DownloadSpeedIntercepter", "Speed Size %s/%s = %s", totalBytes, speedSecond, speedKb);
                    DownloadSpeedMonitor.INSTANCE.addSpeedSample(totalBytes, speedKb, 2);
                }
            }

            return read;
        }
    }
}
