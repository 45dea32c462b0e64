/*
 * Drives the theme photo picker opened through its route, using the album, server and router
 * prepared by ThemeTestEnv. The first test waits for the first theme's package and then picks a
 * photo. It checks the intent that opens the theme screen, the themes kept for preloading, and the
 * prepared photo with its segmentation files. The second test checks that an unreadable picture
 * and an unsupported camera video both only show the not-valid toast and open nothing.
 */
package com.elbelix.template

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.TextView
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.util.VeFileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/**
 * E3: the theme photo picker opened from its route lists the album, fetches the theme's materials and
 * the first one's package, prepares a picked photo for it (scaled to the template's input, its sky
 * segmented) and opens the theme screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemePhotoActivityTest {
    /**
     * Assigned in setUp from ThemeTestEnv.setUp, which returns the shared server.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = ThemeTestEnv.setUp()
    }

    @Test
    fun pickedPhotoIsPreparedForTheFirstThemeThenTheThemeScreenOpens() {
        val activity = ThemeTestEnv.openPicker()
        assertEquals("Pick a photo with sky", activity.findViewById<TextView>(R.id.tips_view)!!.text.toString())
        // This item is built only to ask where the first theme's package would be stored. Its url
        // matches the zip path the server serves.
        val first = MaterialItem().apply { id = "2001"; biId = "2001"; biUrl = server.url() + "/files/zip/theme1.zip" }
        ThemeTestEnv.waitFor("the first theme's package") { File(first.resourcePath()).length() > 0 }
        // The material list request must carry the type theme that the route passed to the picker.
        assertEquals("theme", server.lastRequest("/biugo-material/getMaterialListV2")!!.param("type"))

        ThemeTestEnv.tap(activity, 1)
        ThemeTestEnv.waitFor("the theme screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ThemeMaterialActivity::class.java.name, started.intent.component!!.className)
        // The theme screen is started with request code 1, the album's only photo and the type
        // theme.
        assertEquals(1, started.requestCode)
        assertEquals(ThemeTestEnv.photos[0].path, started.intent.getStringExtra("PARAM_PHOTO"))
        assertEquals("theme", started.intent.getStringExtra("PARAM_TYPE"))
        // Both themes' biIds are expected to be kept for preloading by the theme screen.
        assertEquals(listOf("2001", "2002"), ThemeMaterialActivity.getPreloadItem()!!.map { it.biId })

        // the photo made for the first theme: scaled to its 360 x 640 input, with the segmentation beside it
        val made = VeFileUtils.getDiskCacheDir(activity).listFiles()!!.filter { File(it, "photo.jpg").isFile }.maxBy { it.name }!!
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(File(made, "photo.jpg").path, bounds)
        assertEquals(360 to 640, bounds.outWidth to bounds.outHeight)
        assertTrue(File(made, "photo_mask.png").length() > 0 && File(made, "photo_sky.png").length() > 0)
    }

    @Test
    fun unreadablePictureIsRefusedAndTheCameraCellOpensTheCameraWhoseUnsupportedVideoIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        // The album is replaced by one file holding text, so decoding the picked picture fails.
        ThemeTestEnv.photos = listOf(File(app.getExternalFilesDir(null), "DCIM/broken.jpg").apply { writeText("not a picture") })
        val activity = ThemeTestEnv.openPicker()
        val notValid = app.getString(R.string.resource_not_valid)
        ThemeTestEnv.tap(activity, 1)
        assertEquals(notValid, ShadowToast.getTextOfLatestToast())
        // After the refusal, the picker must not start any screen.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())

        ThemeTestEnv.tap(activity, 0)
        val camera = shadowOf(activity).nextStartedActivityForResult
        // The camera cell starts the camera for a result with request code 100 and passes the
        // theme tab type.
        assertEquals(100, camera.requestCode)
        assertEquals("theme", camera.intent.getStringExtra("tabType"))
        // the camera hands back a video the SDK reads as a stream of JPEG frames (not h264 / mpeg)
        val video = File(app.getExternalFilesDir(null), "DCIM/clip.mp4").apply { writeBytes(ThemeTestEnv.photo(app, "f.jpg", 30, 40).readBytes().let { it + it }) }
        // The earlier toast is cleared, so the next assertion sees a new one.
        ShadowToast.reset()
        val record = EffectRecordData().apply { videoList = arrayListOf(video.path) }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("recode_data", record))
        assertEquals(notValid, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }
}
