/*
 * Asks ServerCountryRepository for a country through the local server NetTestEnv sets up, with
 * blockingFirst waiting for the first reply. A known SIM code wins, uppercased; an unknown one
 * such as zz falls back to the system code.
 */
package gs.template.common.servercountry

import gs.template.common.network.NetTestEnv
import gs.template.list.home.servercountry.LocationInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerCountryRepositoryTest {

    @Before
    fun setUp() {
        NetTestEnv.setUp()
    }

    private fun query(sim: String, sys: String) =
        ServerCountryRepository.getCountryCode(ServerCountryParam("", sim, sys, LocationInfo())).blockingFirst()

    @Test
    fun serverAnswersTheSimCountryElseTheSystemCountry() {
        val rsp = query("br", "US")
        assertEquals(0, rsp.code)
        assertEquals("BR", rsp.data!!.countryCode)
        assertEquals("IN", query("zz", "in").data!!.countryCode)
    }
}
