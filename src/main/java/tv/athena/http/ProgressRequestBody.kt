package tv.athena.http

import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Buffer
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(
    private val requestBody: RequestBody,
    val callback: IProgressListener?
) : RequestBody() {

    private var bufferedSink: BufferedSink? = null

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // The wrapping sink is built on each call, so a body written again (a retry) goes to the
        // new sink and its byte count starts from 0.
        val forwardingSink = sink(sink)
        bufferedSink = Okio.buffer(forwardingSink)
        requestBody.writeTo(bufferedSink!!)
        // Okio.buffer holds bytes in memory; without this flush the tail of the body would not
        // reach the real sink.
        bufferedSink?.flush()
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    // Wraps the sink so that every write reports the progress to the callback.
    private fun sink(delegate: Sink): Sink {
        return object : ForwardingSink(delegate) {
            private var bytesWritten: Long = 0L

            private var contentLength: Long = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // Read lazily on the first write. A length of 0 is looked up again on every write,
                // and -1 is passed on unchanged.
                if (contentLength == 0L) {
                    contentLength = this@ProgressRequestBody.contentLength()
                    Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : $contentLength")
                }
                bytesWritten += byteCount
                callback?.onProgress(contentLength, bytesWritten)

            }
        }
    }
}
