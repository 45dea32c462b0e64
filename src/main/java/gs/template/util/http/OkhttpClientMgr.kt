package gs.template.util.http

import okhttp3.OkHttpClient

/**
 * The app's OkHttp clients by id (built once at start by OkHttpClientInit). An id that was never
 * built gets a plain client.
 */
class OkhttpClientMgr private constructor() {

    /**
     * Builds the client from a new builder (Java lambdas pass as this interface).
     */
    fun interface BuilderInit {
        fun init(builder: OkHttpClient.Builder): OkHttpClient
    }

    private val clients = HashMap<Int, OkHttpClient>()
    private val defaultClient: OkHttpClient by lazy { OkHttpClient() }

    @Synchronized
    fun initOkHttpClient(id: Int, init: BuilderInit) {
        clients[id] = init.init(OkHttpClient.Builder())
    }

    @Synchronized
    fun getOkHttpClient(id: Int): OkHttpClient = clients[id] ?: defaultClient

    @Synchronized
    internal fun allClients(): List<OkHttpClient> = clients.values + defaultClient

    companion object {
        private val sInstance = OkhttpClientMgr()

        @JvmStatic
        fun getIns(): OkhttpClientMgr = sInstance
    }
}
