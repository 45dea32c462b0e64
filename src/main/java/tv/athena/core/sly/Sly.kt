package tv.athena.core.sly

class Sly {

    /**
     * All three calls forward to SlyBridge, and its Boolean results are returned unchanged.
     */
    companion object {
        /**
         * Post a Message
         * @param message any object; the binders match it by its class
         */
        fun postMessage(message: Any) {
            SlyBridge.sendMessage(message)
        }

        /**
         * 注册
         * @param observer any 观察者
         */
        fun subscribe(observer: Any): Boolean {
            return SlyBridge.subscribe(observer)
        }

        /**
         * 解除注册
         * @param observer any 观察者
         */
        fun unSubscribe(observer: Any): Boolean {
            return SlyBridge.unSubscribe(observer)
        }
    }
}
