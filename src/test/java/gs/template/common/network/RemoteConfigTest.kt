package gs.template.common.network

import gs.template.common.network.dns.DnsResolver
import gs.template.common.network.dns.DnsResult
import gs.template.common.network.dns.HttpDnsManager
import gs.template.util.env.EnvUriSetting
import java.time.Duration
import java.util.concurrent.CountDownLatch
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import standin.ConfigEndpoints
import gs.template.util.http.OkhttpClientMgr
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    /** Waits until the config client holds value under key. */
    private fun awaitConfig(key: String, value: String) {
        val end = System.currentTimeMillis() + 10_000
        while (AppConfig.getString(key, "") != value) {
            NetTestEnv.await(CountDownLatch(0))
            assertTrue("config $key never became $value", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * The config client reads the stand-in's configs; a changed "biugo_config_dns" reaches ConfigDns, whose addresses
     * then answer for a host no resolver knows, and a request through client 1 (the DNS chain) gets there. The QUIC
     * switch turned on the same way makes client 4 send its host's requests as https.
     */
    @Test
    fun remoteConfigFeedsTheDnsChainAndTheQuicSwitch() {
        val server = NetTestEnv.setUp()
        NetTestEnv.initConfig(again = true)
        awaitConfig("submit_text", "Make")

        val host = "cfg-dns.standin.test"
        val changed = CountDownLatch(1)
        val dns = HttpDnsManager.getDns()
        AppConfig.registerKeyChanged("biugo_config_dns", object : ConfigKeyChangedCallBack {
            // ConfigDns, registered earlier, got the same value first (older config clients may post stale ones)
            override fun keyChanged(valuse: String) = if (host in valuse) changed.countDown() else Unit
        })
        ConfigEndpoints.put(server, "TemplateTool", "biugo_config_dns", "[{\"host\":\"$host\",\"ips\":[\"127.0.0.1\"]}]")
        ConfigEndpoints.put(server, "TemplateTool", "goog_host_enable_quic", "1")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        NetTestEnv.fireConfigRefreshAlarm()
        NetTestEnv.await(changed)

        assertEquals("127.0.0.1", dns.lookup(host)[0].hostAddress)
        assertEquals(DnsResult.TYPE_DNS_CONFIG, DnsResolver.lookup(host)!!.type)
        val url = "http://$host:${server.port()}/music/nav"
        OkhttpClientMgr.getIns().getOkHttpClient(1).newCall(Request.Builder().url(url).build()).execute().close()
        assertEquals("$host:${server.port()}", server.lastRequest("/music/nav").header("Host"))

        // the probe answers in place of the network: nothing is sent to the QUIC host
        var sent: HttpUrl? = null
        val probe = Interceptor { chain ->
            sent = chain.request().url()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("probe")
                .body(ResponseBody.create(null, "")).build()
        }
        val quic = OkhttpClientMgr.getIns().getOkHttpClient(4).newBuilder().addInterceptor(probe).build()
        quic.newCall(Request.Builder().url("http://quic.host.example/v").build()).execute().close()
        assertEquals("https", sent!!.scheme())
    }
}
