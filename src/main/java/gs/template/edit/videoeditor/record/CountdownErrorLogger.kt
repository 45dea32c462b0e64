/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package gs.template.edit.videoeditor.record

import io.reactivex.functions.Consumer

object CountdownErrorLogger : Consumer<Throwable> {
    override fun accept(p0: Throwable) {
        p0.printStackTrace()
    }
}
