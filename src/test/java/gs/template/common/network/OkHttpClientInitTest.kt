/*
 * Exercises clients that OkhttpClientMgr hands out by index against the local server NetTestEnv
 * starts: the headers and common query parameters client 6 adds plus the statistics events it
 * records, and client 1's retries, timeouts, error wrapping and gzip handling. Tests that need to
 * see each attempt copy client 1 with newBuilder() and add their own interceptor, leaving the
 * shared client as it was. get() runs calls synchronously, so each assertion follows a finished
 * exchange.
 */
package gs.template.common.network

import com.yy.hiidostatis.api.HiidoSDK
import gs.template.common.network.intercepter.GzipDecodeInterceptor
import gs.template.common.network.intercepter.RetrySocketTimeoutException
import gs.template.util.RuntimeContext
import gs.template.util.http.OkhttpClientMgr
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class OkHttpClientInitTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = NetTestEnv.setUp()
    }

    private fun get(client: OkHttpClient, path: String, vararg headers: Pair<String, String>): String {
        val builder = Request.Builder().url(server.url() + path)
        headers.forEach { builder.header(it.first, it.second) }
        // use closes the response after its body text is read; a null body throws.
        client.newCall(builder.build()).execute().use { return it.body()!!.string() }
    }

    @Test
    fun headerClientSendsAppHeadersAndCommonParamsAndReportsMetrics() {
        get(OkhttpClientMgr.getIns().getOkHttpClient(6), "/music/nav?x=1")
        val req = server.lastRequest("/music/nav")
        assertEquals("1", req.param("x"))
        assertEquals("android", req.param("os"))
        assertEquals(RuntimeContext.getPackageName(), req.header("Dw-Pkg"))
        assertEquals("BIUGOLITE", req.header("channel"))
        assertEquals("YOUR_COMP_APP_ID", req.header("compAppid"))
        val events = HiidoSDK.instance().recordedEvents()
        assertTrue(events.any { it.startsWith("src 50251 ${server.url()}/music/nav Download") && "httpCode=200" in it })
        assertTrue(events.any { it.startsWith("code 50250 http://127.0.0.1 ") && it.endsWith("code=0") })
    }

    /** Client 1's retry interceptor repeats a call failed by a reused-connection timeout, at most twice. */
    @Test
    fun defaultClientRetriesReusedConnectionTimeoutsTwice() {
        // failures-- compares before it decrements: with 1, the first attempt throws and the
        // second goes through, so attempts ends at 2 and the recorded event says retry=1.
        var failures = 1
        var attempts = 0
        val flaky = Interceptor { chain ->
            attempts++
            if (failures-- > 0) throw RetrySocketTimeoutException("stale", IOException("read timed out"))
            chain.proceed(chain.request())
        }
        // As a network interceptor it runs on each attempt the client's own interceptors make.
        val client = OkhttpClientMgr.getIns().getOkHttpClient(1).newBuilder().addNetworkInterceptor(flaky).build()
        assertTrue(get(client, "/music/nav").contains("Popular"))
        assertEquals(2, attempts)
        assertTrue(HiidoSDK.instance().recordedEvents().last { it.startsWith("src 50234 ${server.url()}/music/nav") }
            .contains("retry=1"))

        // With 3 failures every attempt throws: the first plus two retries makes 3 attempts, and
        // the third exception reaches the caller.
        failures = 3
        attempts = 0
        try {
            get(client, "/music/nav")
            fail()
        } catch (e: RetrySocketTimeoutException) {
            assertEquals(3, attempts)
        }
    }

    @Test
    fun defaultClientTurnsRuntimeErrorsIntoIoErrorsAndSetsTimeouts() {
        val timeouts = IntArray(2)
        val probe = Interceptor { chain ->
            timeouts[0] = chain.connectTimeoutMillis()
            timeouts[1] = chain.readTimeoutMillis()
            if (chain.request().url().encodedPath() == "/boom") throw IllegalStateException("boom")
            chain.proceed(chain.request())
        }
        val client = OkhttpClientMgr.getIns().getOkHttpClient(1).newBuilder().addNetworkInterceptor(probe).build()
        get(client, "/music/nav")
        // Client 1 sets a 10 s connect and a 45 s read timeout, read here from the chain in
        // milliseconds.
        assertEquals(10_000, timeouts[0])
        assertEquals(45_000, timeouts[1])
        // The probe's IllegalStateException for /boom comes out of the call as an IOException with
        // it as the cause.
        try {
            get(client, "/boom")
            fail()
        } catch (e: IOException) {
            assertTrue(e.cause is IllegalStateException)
        }
    }

    @Test
    fun gzipInterceptorAsksForGzipAndDecodesIt() {
        // Added as an application interceptor, GzipDecodeInterceptor sees the Biugo-Encoding
        // header before the request is sent.
        val client = OkhttpClientMgr.getIns().getOkHttpClient(1).newBuilder().addInterceptor(GzipDecodeInterceptor()).build()
        val req = Request.Builder().url(server.url() + "/music/nav").header("Biugo-Encoding", "gzip").build()
        client.newCall(req).execute().use {
            assertNull(it.header("Content-Encoding"))
            assertTrue(it.body()!!.string().startsWith("{\"code\":0"))
        }
        // On the wire the request carries Accept-Encoding gzip and no Biugo-Encoding header, while
        // the caller got an already decoded body without Content-Encoding.
        assertEquals("gzip", server.lastRequest("/music/nav").header("Accept-Encoding"))
        assertNull(server.lastRequest("/music/nav").header("Biugo-Encoding"))
    }
}
