/*
 * Drives EffectRecordActivity under Robolectric through a list of camera steps and checks the
 * EffectRecordData it returns: a video followed by a photo, a single GIF take, and, when opened
 * from the theme picker, the bundled filter effect on the recorder's preview. takeAll builds the
 * activity from an InputBean, clicks the record button once per step, waits for each video take to
 * end, then reads the result the finishing activity set. run is the shared wait loop and advances
 * the main looper because the recorder's timing follows that clock.
 */
package gs.template.edit.videoeditor.record

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import com.elbelix.template.ThemeTestEnv
import com.ycloud.api.media.MediaProbe
import com.ycloud.api.videorecord.NewVideoRecord
import gs.template.edit.R
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.record.ui.EffectRecordButton
import gs.template.list.edit.EditTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * E5: the effect camera takes the steps of its camera input (a one-second video, then a photo)
 * and returns them to its caller under "recode_data".
 */
@RunWith(RobolectricTestRunner::class)
class EffectRecordActivityTest {

    @Before
    fun setUp() {
        EditTestEnv.setUp()
        // Camera, audio and storage permissions are granted before any test builds the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Every step uses the front camera, a one-second take and a 360×640 output; video picks a
     * recorded clip over a still photo.
     */
    private fun camera(video: Boolean) = InputBean.CameraInfo().apply {
        frontCamera = true
        isTakeVideo = video
        recordDuration = 1f
        outputWidth = 360
        outputHeight = 640
    }

    /** Opens the camera on the input, takes each of its steps and returns what the caller receives. */
    private fun takeAll(input: InputBean): EffectRecordData {
        val intent = Intent(RuntimeEnvironment.getApplication(), EffectRecordActivity::class.java).putExtra("input_bean", input)
        val activity = Robolectric.buildActivity(EffectRecordActivity::class.java, intent).setup().get()
        // The button is looked up again on each call rather than held, so every check sees the
        // view the activity has at that moment.
        val button = { activity.findViewById<EffectRecordButton>(R.id.effect_record_button)!! }
        run("the preview") { button().isShown && activity.supportFragmentManager.fragments.isNotEmpty() }
        for (step in input.multiCameraInfo) {
            button().performClick()
            // After a video click the loop waits until the button leaves its video-taking state,
            // or until the activity is already finishing after the last step; photo steps move on
            // at once.
            if (step.isTakeVideo) run("the video take") { button().takeVideo.not() || activity.isFinishing }
        }
        run("the result") { activity.isFinishing }

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        return result.resultIntent.getSerializableExtra("recode_data") as EffectRecordData
    }

    @Test
    fun takesAVideoThenAPhotoAndReturnsBoth() {
        val input = InputBean().apply {
            type = "open_camera"
            multiCameraInfo = arrayListOf(camera(true), camera(false))
        }
        // Files come back in step order: files[0] is the video take and files[1] the photo.
        val files = takeAll(input).videoList!!
        assertEquals(2, files.size)
        val video = MediaProbe.getMediaInfo(files[0], false)!!
        assertTrue("one second of frames: ${video.duration}", video.duration >= 1.0)
        // inJustDecodeBounds reads only the header, so a positive outWidth shows the file decodes
        // as an image without loading its pixels.
        val photo = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(files[1], photo)
        assertTrue(File(files[1]).length() > 0 && photo.outWidth > 0)
    }

    @Test
    fun aGifTakeHandsBackTheGif() {
        val input = InputBean().apply {
            type = "open_camera"
            // Naming the output take.gif asks for a GIF; the single result must keep a .gif name
            // and start with the six-byte GIF89a header.
            multiCameraInfo = arrayListOf(camera(true).apply { outputPath = "take.gif" })
        }
        val gif = File(takeAll(input).videoList!!.single())
        assertTrue(gif.path, gif.name.endsWith(".gif"))
        assertEquals("GIF89a", String(gif.readBytes().copyOf(6), Charsets.US_ASCII))
    }

    @Test
    fun thePickersCameraPreviewsTheBundledFilter() {
        ThemeTestEnv.setUp()
        val picker = ThemeTestEnv.openPicker()
        ThemeTestEnv.tap(picker, 0)
        val intent = shadowOf(picker).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(EffectRecordActivity::class.java, intent).setup().get()
        val fragment = { activity.supportFragmentManager.fragments.filterIsInstance<EffectRecordFragment>().firstOrNull() }
        // The recorder is read by reflection from the fragment's private field videoRecord and
        // stays null until the fragment exists.
        val recorder = { fragment()?.let { f -> EffectRecordFragment::class.java.getDeclaredField("videoRecord").apply { isAccessible = true }.get(f) as NewVideoRecord? } }
        run("the preview's filter") { recorder()?.recordFilterSessionWrapper?.filters?.isNotEmpty() == true }
        val effect = File(activity.filesDir, "template_filter/effect0.ofeffect")
        assertTrue(effect.isFile)
        // The single preview filter must carry the path of the unpacked effect0.ofeffect as its
        // second parameter.
        assertEquals(effect.path, recorder()!!.recordFilterSessionWrapper.filters.single().params[1])
    }

    /** Runs the main looper (its clock drives the recorder) and waits for background ticks until check holds. */
    private fun run(what: String, check: () -> Boolean) {
        // Timeout is 20 seconds of real time; each round advances the looper 50 ms of virtual
        // time, then sleeps about 10 ms on a latch that is never counted down, so background
        // threads get to run.
        val end = System.currentTimeMillis() + 20_000
        val pause = CountDownLatch(1)
        while (!check()) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            pause.await(10, TimeUnit.MILLISECONDS)
        }
        // A last idle drains whatever the final round posted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
