/*
 * Logs every RxJava error it receives by printing its stack trace.
 */
package gs.video.proxy.ui

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
