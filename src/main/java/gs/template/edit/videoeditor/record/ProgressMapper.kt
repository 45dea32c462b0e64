/*
 * Turns an RxJava tick count into progress by multiplying by 0.06, so tick 50 gives 3.0.
 */
package gs.template.edit.videoeditor.record

import io.reactivex.functions.Function

object ProgressMapper : Function<Long, Float> {
    override fun apply(it: Long): Float = toProgress(it)

    fun toProgress(it: Long) = it * 0.06f
}
