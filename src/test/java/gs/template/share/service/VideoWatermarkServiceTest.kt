/*
 * Drives the video watermark service obtained from Axis through a marked export, an Instagram
 * export and a GIF conversion, checking output names and bytes. One listener adds each success to
 * results and counts down latch, and every step waits on that latch through ShareTestEnv before
 * asserting. Because a CountDownLatch cannot be reset, latch is replaced before each later export.
 * onError throws, so any reported failure fails the test. setUp routes the IO scheduler to
 * trampoline and tearDown resets the plugins, so Rx work on Schedulers.io runs on the calling
 * thread.
 */
package gs.template.share.service

import android.app.Application
import gs.template.share.ShareTestEnv
import gs.template.util.BasicConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class VideoWatermarkServiceTest {

    private lateinit var app: Application
    private val results = ArrayList<File>()
    /**
     * A var so each later export step can install a fresh latch.
     */
    private var latch = CountDownLatch(1)

    private val listener = object : IVideoWatermarkService.ExportListener {
        override fun onSuccess(file: File) {
            results.add(file)
            latch.countDown()
        }

        override fun onError(e: Throwable) = throw AssertionError(e)

        override fun onProgress(progress: Int) {}
    }

    @Before
    fun setUp() {
        app = ShareTestEnv.setUp()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun exportsTheOfficialAndInstagramVideosAndCopiesTheMarkedOneToDcim() {
        val service = Axis.getService(IVideoWatermarkService::class.java)!!
        // Ten thousand bytes of varied content, so the byte-for-byte comparisons below would catch
        // a truncated or altered copy.
        val source = File(app.cacheDir, "v.mp4").apply { writeBytes(ByteArray(10_000) { (it % 251).toByte() }) }
        service.init(source, null, 3000)
        service.setNeedSaveDCIM(true)
        service.addListener(listener)

        service.exportMarkedVideo("user1")
        ShareTestEnv.await(latch)
        // The marked output is the source name with "export_" in front, in the cache dir. Its
        // bytes are expected to equal the source's.
        assertEquals(File(app.cacheDir, "export_v.mp4"), results.last())
        assertArrayEquals(source.readBytes(), results.last().readBytes())
        // With setNeedSaveDCIM(true) a copy must land in the album folder at localVideoPath; it is
        // matched by extension and length, not by name.
        val album = File(BasicConfig.getInstance().localVideoPath!!).listFiles()!!
        assertTrue(album.any { it.name.endsWith(".mp4") && it.length() == source.length() })

        latch = CountDownLatch(1)
        service.exportInsMarkedVideo("user1")
        ShareTestEnv.await(latch)
        assertEquals(File(app.cacheDir, "ins_export_v.mp4"), service.insMarkedVideoFile)
        assertTrue(service.insMarkedVideoFile.length() == source.length())
        // an output that is already there is handed back without a new export
        latch = CountDownLatch(1)
        service.exportMarkedVideo("user1")
        ShareTestEnv.await(latch)
        service.removeListener(listener)
    }

    @Test
    fun convertsTheVideoToAGif() {
        val service = Axis.getService(IVideoWatermarkService::class.java)!!
        val source = File(app.cacheDir, "g.mp4").apply { writeBytes(byteArrayOf(10, 20, 30, 40)) }
        // Even a four-byte source is expected to produce a .gif file that starts with the GIF89a
        // signature.
        service.exportByOutputInfo("gif", source.path, listener)
        ShareTestEnv.await(latch)
        val gif = results.single()
        assertTrue(gif.name.endsWith(".gif"))
        assertEquals("GIF89a", String(gif.readBytes().copyOf(6)))
    }
}
