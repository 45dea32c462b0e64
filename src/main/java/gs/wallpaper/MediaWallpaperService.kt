/*
 * Plays a video as a muted, looping live wallpaper and sets decoded images as still wallpapers.
 * setVideoWallpaper saves the video path under one key in a private SharedPreferences file, then
 * opens the system live-wallpaper screen for this service. When the system creates a VideoEngine,
 * onSurfaceCreated reads that key back and builds a MediaPlayer on the wallpaper surface. The
 * player and its prepared flag live only as long as that surface. Visibility changes pause or
 * resume the player, and surface destruction releases it. Both sides open the file through prefs
 * with the application context, so any Context reaches the same store.
 */
package gs.wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import java.io.File

/**
 * Live wallpaper that plays a made video in a loop, muted. Image results are set as a still
 * wallpaper through WallpaperManager instead.
 */
class MediaWallpaperService : WallpaperService() {

    /**
     * Keeps path as the video of the live wallpaper and opens the system screen that sets this
     * service as the wallpaper.
     */
    fun setVideoWallpaper(path: String, activity: Activity?) {
        // With no activity or no file, nothing is saved, so the saved path always named an
        // existing file when it was written.
        if (activity == null || !File(path).exists()) {
            return
        }
        // The path is saved before the system screen opens, so the engine created after the user
        // confirms can read it.
        prefs(activity).edit().putString(KEY_VIDEO_PATH, path).apply()
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        intent.putExtra(
            WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
            ComponentName(activity, MediaWallpaperService::class.java)
        )
        activity.startActivity(intent)
    }

    override fun onCreateEngine(): Engine = VideoEngine()

    private inner class VideoEngine : Engine() {
        private var player: MediaPlayer? = null
        private var prepared = false

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // With no saved path, no player is made and player stays null, which the other
            // callbacks check for.
            val path = prefs(this@MediaWallpaperService).getString(KEY_VIDEO_PATH, null) ?: return
            // The file may have been deleted since it was saved.
            if (!File(path).exists()) {
                return
            }
            player = MediaPlayer().apply {
                setSurface(holder.surface)
                setDataSource(path)
                isLooping = true
                setVolume(0f, 0f)
                setOnPreparedListener {
                    prepared = true
                    it.start()
                }
                // Prepares without blocking the callback, and playback starts in the prepared
                // listener.
                prepareAsync()
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            player?.let {
                if (visible) {
                    // MediaPlayer.start is only valid after preparation, so an unprepared player
                    // is left alone here.
                    if (prepared) it.start()
                } else if (it.isPlaying) it.pause()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            // Releasing frees the decoder, and clearing both fields lets the next surface build a
            // fresh player.
            player?.release()
            player = null
            prepared = false
        }
    }

    companion object {
        private const val PREF_NAME = "media_wallpaper"
        private const val KEY_VIDEO_PATH = "video_path"

        /**
         * setVideoWallpaper uses only the activity passed in, so this constructed instance can
         * serve callers outside a running service.
         */
        @JvmField
        val instance = MediaWallpaperService()

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        /**
         * Sets the image at path as the home screen wallpaper.
         */
        fun setWallpaper(path: String, activity: Activity?) {
            if (activity == null) {
                return
            }
            // decodeFile gives null for a missing or undecodable file, and then the wallpaper is
            // left unchanged.
            val bitmap = BitmapFactory.decodeFile(path) ?: return
            WallpaperManager.getInstance(activity).setBitmap(bitmap)
        }
    }
}
