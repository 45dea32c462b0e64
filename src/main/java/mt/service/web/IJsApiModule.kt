package mt.service.web

/**
 * A named group of methods a web page can call through the web screen's bridge.
 */
interface IJsApiModule {

    fun moduleName(): String

    /**
     * Runs method with its JSON param and returns the result as JSON; callback, when given, also
     * receives the result.
     */
    fun invoke(method: String, param: String, callback: IJSCallback?, webApi: IJsSupportWebApi): String

    fun release()

    interface IJsApiMethod {
        fun methodName(): String

        fun invoke(param: String, callback: IJSCallback?, webApi: IJsSupportWebApi): String
    }

    /**
     * Hands a result back to the page's script.
     */
    interface IJSCallback {
        fun invokeCallback(result: String)
    }
}
