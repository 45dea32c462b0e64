/*
 * RxJava error handler that logs a failed video copy at info level instead of rethrowing it.
 */
package gs.template.share.service

import io.reactivex.functions.Consumer

import tv.athena.klog.api.Logger

object CopyErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.i("VideoWatermarkService", "Copy VideoFile Error! $t")
    }
}
