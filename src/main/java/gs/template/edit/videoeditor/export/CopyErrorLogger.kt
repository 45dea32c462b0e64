/*
 * Logs the error from a failed copy of a video into the gallery directory, and does nothing else.
 */
package gs.template.edit.videoeditor.export

import io.reactivex.functions.Consumer
import tv.athena.klog.api.Logger

internal object CopyErrorLogger : Consumer<Throwable> {
   override fun accept(throwable: Throwable) {
        Logger.i("VideoWatermarkService", "Copy VideoFile Error! " + throwable)
    }

}
