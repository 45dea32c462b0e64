/*
 * Wraps each response body in a counting source that adds up the bytes read across calls. When a
 * read yields no data, the source computes an average speed from the total bytes and the elapsed
 * time and reports it to DownloadSpeedMonitor. The rebuilt body keeps the original media type and
 * content length, so consumers read it as before.
 */
package gs.template.list.network.intercepter;

import android.os.SystemClock;

import gs.template.util.share.DownloadSpeedMonitor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import tv.athena.klog.api.Logger;

public class DownloadSpeedInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        ResponseBody wrappedBody = null;
        ResponseBody body = originalResponse.body();
        if (null != body) {
            MediaType contentType = body.contentType();
            String mediaType = contentType == null ? "" : contentType.toString();
            // A missing content type becomes an empty string. A null body stays null in the
            // rebuilt response.
            wrappedBody = new RealResponseBody(
                    mediaType,
                    body.contentLength(),
                    Okio.buffer(new SpeedTrackingSource(body.source()))
            );
        }
        return originalResponse.newBuilder()
                .body(wrappedBody)
                .build();
    }

    private class SpeedTrackingSource extends ForwardingSource {

        private long bytesRead = 0;
        /**
         * Timing starts when intercept wraps the body, not when the request is sent.
         */
        private long startTimeNanos = SystemClock.elapsedRealtimeNanos();

        SpeedTrackingSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = 0L;
            try {
                return bytesRead = super.read(sink, byteCount);
            } finally {
                long timeNano = SystemClock.elapsedRealtimeNanos() - startTimeNanos;
                // Positive reads are added to the total. A read of -1 or 0 triggers a sample once
                // more than 0.1 ms has passed and more than 5000 bytes have arrived, and so does a
                // read that threw, because the local count then stays 0.
                if (bytesRead > 0) {
                    this.bytesRead += bytesRead;
                } else if (timeNano > 100000 && this.bytesRead > 5000) {
                    float seconds = timeNano / 1000000000f;
                    // Bytes are shifted to KiB before dividing: 1,048,576 bytes over 2 s gives
                    // 1024 / 2 = 512.
                    int bKBps = (int) ((this.bytesRead >> 10) / seconds);
                    Logger.d("DownloadSpeedIntercepter", "Speed Size %s/%s = %s", this.bytesRead, seconds, bKBps);
                    DownloadSpeedMonitor.INSTANCE.
                            addSpeedSample(this.bytesRead, bKBps, 2);
                }
            }
        }
    }
}
