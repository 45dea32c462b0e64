package gs.template.share.service

import io.reactivex.functions.Consumer

import tv.athena.klog.api.Logger as if_

/**
 * Copy failures are only logged. dcimFile stays unchanged, so a later copy2DCIM tries again.
 */
object CopyErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if_.i("VideoWatermarkService", "Copy VideoFile Error! $t")
    }
}
