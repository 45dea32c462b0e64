package gs.template.common.network.dns

import gs.template.common.network.NetTestEnv
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpDnsManagerTest {

    @Before
    fun setUp() {
        NetTestEnv.setUp()
    }

    /** An IP is taken as is; a name goes to the GSLB service (the stand-in asks the system), then the memory cache. */
    @Test
    fun lookupTakesIpsDirectlyThenAsksGslbThenUsesItsCache() {
        val dns = HttpDnsManager.getDns()
        assertEquals("127.0.0.1", dns.lookup("127.0.0.1")[0].hostAddress)
        assertEquals(DnsResult.TYPE_IP_DIRECT, DnsResolver.lookup("127.0.0.1")!!.type)

        assertEquals("127.0.0.1", dns.lookup("localhost")[0].hostAddress)
        val first = DnsResolver.lookup("localhost")!!.type
        assertEquals(true, first == DnsResult.TYPE_GSLB_REMOTE || first == DnsResult.TYPE_GSLB_LOCAL)
        dns.lookup("localhost")
        assertEquals(DnsResult.TYPE_MEMORY_CACHE, DnsResolver.lookup("localhost")!!.type)
    }
}
