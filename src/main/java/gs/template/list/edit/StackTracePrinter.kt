/*
 * Rx error consumer that prints the stack trace of each Throwable.
 */
package gs.template.list.edit

import io.reactivex.functions.Consumer

internal object StackTracePrinter : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
