/*
 * Checks that a connectivity broadcast changes the connect timeout seen by the client from
 * OkhttpClientMgr. The probe interceptor records chain.connectTimeoutMillis and builds a 204
 * response itself without calling proceed, so nothing goes out on the network. The first call must
 * see 10 000 ms. Then an EDGE mobile network is made active and CONNECTIVITY_ACTION is broadcast,
 * and calls repeat until the timeout reads 15 000 ms.
 */
package gs.template.util

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import gs.template.common.network.NetTestEnv
import gs.template.util.http.OkhttpClientMgr
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** F2/S4: a change of network, as the device announces it, reaches the app's clients, whose timeouts follow it. */
@RunWith(RobolectricTestRunner::class)
class NetworkStateReceiverTest {

    @Test
    fun aChangeToA2gNetworkLengthensTheConnectTimeout() {
        val app = RuntimeEnvironment.getApplication()
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        var connectTimeout = 0
        val probe = Interceptor { chain ->
            connectTimeout = chain.connectTimeoutMillis()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204).message("probe")
                .body(ResponseBody.create(null, "")).build()
        }
        // The client from getOkHttpClient(1) is copied with the probe added, so every call ends in
        // the probe.
        val client = OkhttpClientMgr.getIns().getOkHttpClient(1).newBuilder().addInterceptor(probe).build()
        // Each response is closed so its body is released before the next call.
        val send = { client.newCall(Request.Builder().url("http://probe.example/").build()).execute().close() }
        send()
        assertEquals(10_000, connectTimeout)

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED))
        // The active network is set first, so whatever handles this broadcast reads the EDGE
        // network.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // the clients hear of it on the event bus's background thread
        NetTestEnv.waitFor("the 2G timeout") { send(); connectTimeout == 15_000 }
    }
}
