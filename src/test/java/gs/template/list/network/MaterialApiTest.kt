/*
 * Checks how HttpMasterV2 answers a MaterialItemRequest under different CachePolicy values,
 * against the StandInServer that NetTestEnv.setUp returns. Each test calls load, which records
 * every callback as a short string and waits until the expected number of answers came. The
 * server's recorded requests are then read back to check the biId parameter and channel header.
 * They also show that a cached answer or a missing network made no request on the path.
 */
package gs.template.list.network

import android.content.Context
import android.net.ConnectivityManager
import gs.template.common.network.NetTestEnv
import gs.template.common.network.NetworkInitTask
import gs.template.common.network.http.HttpMasterV2
import gs.template.common.network.http.callback.HttpCallback
import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.util.CachePolicy
import gs.template.common.network.util.DataFrom
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.edit.net.MaterialItemRequest
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MaterialApiTest {
    private lateinit var server: StandInServer
    private val path = "/biugo-material/getBiuMaterialConfViewByBiIdForMj"

    @Before
    fun setUp() {
        server = NetTestEnv.setUp()
        NetworkInitTask().run(RuntimeEnvironment.getApplication())
        // Set to null after NetworkInitTask has run, so the request does not start with a value
        // left in place from an earlier test.
        ApiProvider.materialApi = null
    }

    /** What the callback got, as "Net:Candle Wish", "Cache:null" or "error:-1", until the count of answers came. */
    private fun load(id: String, policy: CachePolicy, answers: Int): List<String> {
        val got = ArrayList<String>()
        // The latch count is the number of callbacks expected: CACHE_NET answers twice (cache,
        // then net), so load waits for 2 there and 1 otherwise.
        val done = CountDownLatch(answers)
        HttpMasterV2.request(MaterialItemRequest(id, ""), policy, object : HttpCallback<MaterialItem>() {
            override fun onError(dataFrom: DataFrom, error: ErrorResponse) {
                got.add("error:${error.code}")
                done.countDown()
            }

            override fun onSuccess(dataFrom: DataFrom, data: MaterialItem?) {
                got.add("$dataFrom:${data?.biName}")
                done.countDown()
            }
        })
        NetTestEnv.await(done)
        return got
    }

    @Test
    fun itemByIdComesFromTheServerThenFromTheCacheAsThePolicySays() {
        // The ONLY_NET load fills the cache that the two later policies read, so the order of
        // these asserts matters.
        assertEquals(listOf("Net:Candle Wish"), load("1003", CachePolicy.ONLY_NET, 1))
        assertEquals("1003", server.lastRequest(path).param("biId"))
        assertEquals("BIUGOLITE", server.lastRequest(path).header("channel"))
        assertEquals(listOf("Cache:Candle Wish", "Net:Candle Wish"), load("1003", CachePolicy.CACHE_NET, 2))
        // The request count taken before the CACHE_PRIORITY load lets the check below look only at
        // later requests. None on the path means the answer came from the cache alone.
        val before = server.requests().size
        assertEquals(listOf("Cache:Candle Wish"), load("1003", CachePolicy.CACHE_PRIORITY, 1))
        assertNull(server.requests().drop(before).find { it.path == path })
    }

    @Test
    fun unknownItemsAndNoNetworkComeAsErrors() {
        // An id the server does not know arrives through onError with code -1, not as a success
        // with null data.
        assertEquals(listOf("error:-1"), load("9999", CachePolicy.ONLY_NET, 1))
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info the load fails with code -10001, and the drop(before) check
        // shows it never reached the server.
        shadowOf(cm).setActiveNetworkInfo(null)
        val before = server.requests().size
        assertEquals(listOf("error:-10001"), load("1004", CachePolicy.ONLY_NET, 1))
        assertNull(server.requests().drop(before).find { it.path == path })
    }
}
