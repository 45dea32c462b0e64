/*
 * Tests the card player in two steps that share one URL on the StandInServer. First
 * SmallVideoPrepareManager.prepareVideos gets a RecyclerView and the video info. The test waits
 * until the URL is in preloaded, then checks the cache file and that exactly one fetch happened.
 * Next SmallVideoPlayerHelper is initialised, prepared and played with the same URL, and an Events
 * listener turns its callbacks into strings. An unchanged fetch count shows playback made no
 * second download. Pause, resume and stop are checked against isPlaying and the event order, then
 * the helper and the manager are released.
 */
package gs.template.list.player

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.TextureView
import gs.template.list.edit.EditTestEnv
import gs.template.util.share.VideoBasicInfoDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * E7 (the template cards' player): the list preloads the preview videos of the cards in view into
 * the player's cache; the card player then plays the video from there (no second download),
 * reporting first frame, play time, pause/resume and stop to the card.
 */
@RunWith(RobolectricTestRunner::class)
class SmallVideoPlayerTest {

    /**
     * Records callbacks in arrival order. onProgressChanged counts as the first frame, and
     * onVideoSizeChanged records the size for the 72x128 check. Buffer start, video info and tip
     * callbacks are not recorded.
     */
    private class Events : PlayerEventListener {
        val seen = ArrayList<String>()
        override fun onPlayStart() { seen.add("start") }
        override fun onPlayPause() { seen.add("pause") }
        override fun onPlayResume() { seen.add("resume") }
        override fun onMediaInfo(resId: Long, mediaInfoStr: String) { seen.add("loading") }
        override fun onPlayStop() { seen.add("stop") }
        override fun onPlayComplete() { seen.add("complete") }
        override fun onBufferStart() {}
        override fun onVideoInfoUpdated(videoDto: VideoBasicInfoDto?) {}
        override fun onTipMessage(tipMessage: String) {}
        override fun onProgressChanged(mPosition: Long, mDuration: Long) { seen.add("first frame") }
        override fun onPlayTimeUpdated(playTime: Long, timesec: Long, playDuration: Long) { seen.add("time") }
        override fun onError(errorCode: Int) { seen.add("error") }
        override fun onVideoSizeChanged(width: Int, height: Int, mVideoRotation: Int) { seen.add("size ${width}x$height") }
    }

    @Test
    fun preloadedCardVideoPlaysFromTheCache() {
        EditTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        val server = StandInServer.shared()
        val path = "/files/video/heart.mp4"
        val url = server.url() + path
        // Counts only requests on the video's path, so other traffic on the shared server leaves
        // the tally unchanged.
        fun fetches() = server.requests().count { it.path == path }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(PlayerNetUtils.getNetWorkType() != -1)

        // the list preloads the cards in view
        val before = fetches()
        SmallVideoPrepareManager.prepareVideos(RecyclerView(activity), arrayListOf(VideoBasicInfoDto().apply { resUrl = url }))
        EditTestEnv.waitFor("the preload") { SmallVideoPrepareManager.getInstance().preloaded.contains(url) }
        assertTrue(SmallVideoPrepareManager.cacheFile(SmallVideoPrepareManager.getCacheDir(app), url).isFile)
        // before + 1 means the preload downloaded the file exactly once.
        assertEquals(before + 1, fetches())

        // a card plays it
        val events = Events()
        val helper = SmallVideoPlayerHelper()
        helper.initPlayer(activity, events)
        helper.prepare()
        assertTrue(helper.textureView is TextureView)
        helper.protocolHolder.protocol.setDisplayMode(1)
        helper.play(VideoBasicInfoDto().apply { resUrl = url }, null, null)
        EditTestEnv.waitFor("the first frame") { events.seen.contains("first frame") }
        assertTrue(helper.isPlaying)
        // onMediaInfo must arrive before any other recorded callback.
        assertEquals("loading", events.seen.first())
        assertTrue(events.seen.contains("size 72x128"))
        // Moving the main looper 600 ms forward lets the player post at least one play-time
        // update.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        assertTrue(events.seen.contains("time"))
        // The count is still before + 1 after playback started, so the player read the cached
        // copy.
        assertEquals("played from the cache", before + 1, fetches())

        helper.pause()
        assertFalse(helper.isPlaying)
        helper.resume()
        assertTrue(helper.isPlaying)
        helper.stop()
        assertFalse(helper.isPlaying)
        // Filtering to the three control events checks their order and ignores time updates
        // recorded in between.
        assertEquals(listOf("pause", "resume", "stop"), events.seen.filter { it in setOf("pause", "resume", "stop") })
        helper.release()
        // The helper is released first, then the manager's shared state, so the next test starts
        // without this preload.
        SmallVideoPrepareManager.release()
    }
}
