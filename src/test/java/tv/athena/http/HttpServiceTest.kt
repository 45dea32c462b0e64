/*
 * Exercises the annotation-driven HTTP client from Axis against a JDK HttpServer on a loopback
 * port. ProbeApi's annotations set the method, path, query, header and form body, and api() maps
 * the "probe" base-url key to the server before creating the proxy. The handler echoes what it
 * received so the tests can check how the client encoded it. It answers 404 for unknown paths and
 * fails the first /again request with 408 so resending can be tested.
 */
package tv.athena.http

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import tv.athena.util.AppGlobals

/**
 * Parse target for the /echo JSON; field names match its keys.
 */
class Echo(val query: String, val header: String)

interface ProbeApi {
    @Get(baseUrlMapping = "probe", url = "/echo")
    fun echo(@Query(key = "q") q: String, @Header(key = "X-Probe") probe: String): IRequest<Echo>

    @Post(baseUrlMapping = "probe", url = "/form")
    fun form(@PostParamMap params: Map<String, String>): IRequest<String>

    @Get(baseUrlMapping = "probe", url = "/missing")
    fun missing(): IRequest<String>

    @Post(baseUrlMapping = "probe", url = "/again")
    fun again(@PostParamMap params: Map<String, String>): IRequest<String>
}

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {

    /**
     * Set by the first /again request, so only that one gets the 408. JUnit builds a new instance
     * per test, so each test has its own server and flag.
     */
    private var timedOut = false

    /**
     * Port 0 lets the system pick a free port; api() reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            if (ex.requestURI.path == "/again" && !timedOut) {
                // the server gave up waiting for this request: the client sends it again
                timedOut = true
                // -1 means no response body. The client has to send the request again to get the
                // 200 below.
                ex.sendResponseHeaders(408, -1)
                ex.close()
                return@createContext
            }
            // /echo returns the raw, still-encoded query so the test can check encoding. /form and
            // /again return the method and the raw body as text.
            val answer = when (ex.requestURI.path) {
                "/echo" -> """{"query":"${ex.requestURI.rawQuery}","header":"${ex.requestHeaders.getFirst("X-Probe")}"}"""
                "/form", "/again" -> ex.requestMethod + " " + ex.requestBody.readBytes().toString(Charsets.UTF_8)
                else -> null
            }
            // Unknown paths get the body "no" with status 404.
            val bytes = (answer ?: "no").toByteArray()
            ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun api(): ProbeApi {
        AppGlobals.init(RuntimeEnvironment.getApplication())
        val service = Axis.getService(IHttpService::class.java)!!
        // The annotations name only the key "probe"; this resolves it to this server's address.
        service.config.putBaseUrlMapping("probe", "http://127.0.0.1:${server.address.port}")
        return service.create(ProbeApi::class.java)
    }

    @Test
    fun annotatedCallsReachTheServerAndParseTheAnswer() {
        val api = api()
        val echo = api.echo("red", "yes").execute()!!
        assertEquals(200, echo.getStatusCode())
        assertEquals("q=red", echo.getResult().query)
        assertEquals("yes", echo.getResult().header)
        // a value with the query's own signs reaches the server whole
        val signs = api.echo("a&b=c #d", "yes").execute()!!.getResult().query
        // &, =, space and # must all be percent-encoded; decoding the raw query after "q=" gives
        // the original text back.
        assertEquals("a&b=c #d", URLDecoder.decode(signs.removePrefix("q="), "UTF-8"))

        val done = CountDownLatch(1)
        var text: String? = null
        api.form(mapOf("a" to "1", "b" to "x y")).enqueue(object : ICallback<String> {
            override fun onResponse(response: IResponse<String>) {
                text = response.getResult()
                done.countDown()
            }

            override fun onFailure(request: IRequest<String>, t: Throwable?) = done.countDown()
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // The expected text shows the form body encoding the space in "x y" as %20, not as +.
        assertEquals("POST a=1&b=x%20y", text)

        // an upload with progress that the server timed out is sent whole again
        var progress = 0L to 0L
        // setProgressListener belongs to RequestImpl, not IRequest, hence the cast.
        val again = (api.again(mapOf("a" to "1")) as RequestImpl<String>).setProgressListener(object : IProgressListener {
            override fun onProgress(total: Long, written: Long) {
                progress = total to written
            }
        })
        assertEquals("POST a=1", again.execute()!!.getResult())
        // The body "a=1" is 3 bytes. A last report of 3 of 3 shows the resent body went out whole.
        assertEquals(3L to 3L, progress)
    }

    @Test
    fun non2xxAnswerGoesToOnFailure() {
        val done = CountDownLatch(1)
        var error: Throwable? = null
        var response: IResponse<String>? = null
        api().missing().enqueue(object : ICallback<String> {
            override fun onResponse(r: IResponse<String>) {
                response = r
                done.countDown()
            }

            override fun onFailure(request: IRequest<String>, t: Throwable?) {
                error = t
                done.countDown()
            }
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNull(response)
        // A 404 reaches onFailure with this message, and onResponse is never called.
        assertEquals("HTTP ERROR CODE 404", error!!.message)
    }
}
