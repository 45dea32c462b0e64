/*
 * RxJava error consumer that just prints the stack trace to standard error.
 */
package gs.template.edit.videoeditor.record

import io.reactivex.functions.Consumer

object RecordErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.printStackTrace()
    }
}
