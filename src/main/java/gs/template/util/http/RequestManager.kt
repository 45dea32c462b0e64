package gs.template.util.http

/**
 * Gives access to the app's running requests.
 */
class RequestManager private constructor() {

    private val commonProcessor = CommonProcessor()

    fun getCommonProcessor(): CommonProcessor = commonProcessor

    /**
     * Requests of the app's OkHttp clients, found by url.
     */
    class CommonProcessor {

        /**
         * Cancels every waiting or running request to that url.
         */
        fun cancelAll(url: String?) {
            if (url == null) return
            OkhttpClientMgr.getIns().allClients().forEach { client ->
                val dispatcher = client.dispatcher()
                (dispatcher.queuedCalls() + dispatcher.runningCalls())
                    .filter { it.request().url().toString() == url }
                    .forEach { it.cancel() }
            }
        }
    }

    companion object {
        private val sInstance = RequestManager()

        @JvmStatic
        fun instance(): RequestManager = sInstance
    }
}
