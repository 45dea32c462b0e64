package mt.service.musicstore

import android.app.Activity

/**
 * Opens the music store (Axis service).
 */
interface IMusicStoreService {
    /**
     * Starts the store for a result (requestCode): the picked track comes back as "music_info", "music_start_time"
     * (ms) and "music_record_duration" (s).
     *
     * @param recordDuration length (s) a picked track is cut to
     * @param fromPath where the store is opened from
     * @param tab the page to show first (-1 = featured)
     */
    fun toMusicStoreActivityDefault(activity: Activity, requestCode: Int, recordDuration: Int, fromPath: String, tab: Int)
}
