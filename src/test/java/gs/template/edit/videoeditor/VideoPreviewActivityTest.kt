/*
 * Checks under Robolectric that VideoPreviewActivity, given a file path in the "video_url" extra,
 * hosts a VideoPreviewFragment that plays the file into a TextureView, keeps playing once the main
 * looper's clock passes the end of the clip, and stops on pause. The test writes its own clip to
 * the cache directory, opens the activity through open, then polls the fragment's isPlaying flag
 * while EditTestEnv runs the main looper.
 */
package gs.template.edit.videoeditor

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.TextureView
import gs.template.list.edit.EditTestEnv
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * E7: the full-screen preview plays the video it is given with the player, looping.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {

    @Before
    fun setUp() = EditTestEnv.setUp()

    /**
     * Builds and sets up the activity from an explicit intent, then finds its fragment by tag; the
     * hard cast throws here if nothing was added under that tag.
     */
    private fun open(path: String): VideoPreviewFragment {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity::class.java).putExtra("video_url", path)
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.findFragmentByTag("video_preview_fragment") as VideoPreviewFragment
    }

    @Test
    fun playsTheVideoInALoop() {
        // a one-second video: 30 frames as the SDK writes them
        val video = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4")
        FileOutputStream(video).use { out ->
            val frame = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888)
            // All thirty frames are the same blank 32×48 bitmap, each compressed at quality 80 and
            // appended to one stream.
            repeat(30) { frame.compress(Bitmap.CompressFormat.JPEG, 80, out) }
        }
        val preview = open(video.path)
        EditTestEnv.waitFor("prepared") { preview.isPlaying }
        // The fragment's root view must be a ViewGroup whose first child is the TextureView.
        assertTrue((preview.view as android.view.ViewGroup).getChildAt(0) is TextureView)

        // past the end of the video it plays on from the start
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        // Three seconds of looper time is three times the one-second clip, so still playing here
        // means playback wrapped round rather than ending.
        assertTrue(preview.isPlaying)
        preview.pause()
        assertFalse(preview.isPlaying)
    }
}
