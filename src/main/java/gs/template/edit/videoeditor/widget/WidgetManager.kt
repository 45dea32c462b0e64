package gs.template.edit.videoeditor.widget

import tv.athena.klog.api.Logger

/**
 * Keeps the state of the home screen widgets; after a sign-out (kick off) they show nothing of
 * the signed-out account until the next start.
 */
object WidgetManager {
    @Volatile
    var kickedOff = false
        private set

    @JvmStatic
    fun onKickOff() {
        kickedOff = true
        Logger.i("WidgetManager", "kicked off")
    }
}
