/*
 * Implements IMusicStoreService, registered through the ServiceRegister annotation, by passing
 * each request straight to MusicStoreActivity.launch.
 */
package gs.template.list.music

import android.app.Activity
import gs.template.list.music.ui.MusicStoreActivity
import mt.service.musicstore.IMusicStoreService
import tv.athena.annotation.ServiceRegister

/**
 * Opens the music store screen.
 */
@ServiceRegister(serviceInterface = IMusicStoreService::class)
class MusicStoreServiceImpl : IMusicStoreService {
    /**
     * All five arguments go through in the same order, with no checks.
     */
    override fun toMusicStoreActivityDefault(activity: Activity, requestCode: Int, recordDuration: Int, fromPath: String, tab: Int) {
        MusicStoreActivity.launch(activity, requestCode, recordDuration, fromPath, tab)
    }
}
