package gs.template.common.network

import gs.template.common.network.dns.DnsResolver
import gs.template.common.network.dns.DnsResult
import gs.template.common.network.dns.HttpDnsManager
import gs.template.util.env.EnvUriSetting
import java.time.Duration
import java.util.concurrent.CountDownLatch
import okhttp3.Request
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
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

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
     * then answer for a host no resolver knows, and a request through client 1 (the DNS chain) gets there.
     */
    @Test
    fun remoteConfigFeedsTheDnsChain() {
        val server = NetTestEnv.setUp()
        NetTestEnv.initConfig(again = true)
        awaitConfig("submit_text", "Make")

        val host = "cfg-dns.standin.test"
        val changed = CountDownLatch(1)
        val dns = HttpDnsManager.getDns()
        AppConfig.registerKeyChanged("biugo_config_dns", object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) = changed.countDown()
        })
        ConfigEndpoints.put(server, "TemplateTool", "biugo_config_dns", "[{\"host\":\"$host\",\"ips\":[\"127.0.0.1\"]}]")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        Sly.postMessage(RefreshConfigEvent())
        NetTestEnv.await(changed)

        assertEquals("127.0.0.1", dns.lookup(host)[0].hostAddress)
        assertEquals(DnsResult.TYPE_DNS_CONFIG, DnsResolver.lookup(host)!!.type)
        val url = "http://$host:${server.port()}/music/nav"
        OkhttpClientMgr.getIns().getOkHttpClient(1).newCall(Request.Builder().url(url).build()).execute().close()
        assertEquals("$host:${server.port()}", server.lastRequest("/music/nav").header("Host"))
    }
}
