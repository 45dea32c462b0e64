/*
 * Checks the IImageService registered with Axis: it is an ImageService, and the same instance
 * comes back each time. Its loadUrl, download and preload fetch images over HTTP from the
 * StandInServer and report through a Glide RequestListener. Ready keeps the delivered resource or
 * a failure flag. until pumps the paused main looper between checks, because results arrive
 * through posted main-thread work. The test ends with an empty url, which shows the placeholder,
 * and a finishing activity, both of which make loadUrl return null.
 */
package gs.template.util.image

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class ImageServiceTest {

    private val server = StandInServer.start()

    @After
    fun stop() = server.stop()

    /**
     * Each pass waits up to 50 ms for posted main-thread work and runs it. After 20 s the loop
     * stops, and the final assert fails the test if the condition still does not hold.
     */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            val main = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
            main.poll(50)
            main.idle()
        }
        assertTrue(done())
    }

    private class Ready : RequestListener<Drawable> {
        var resource: Drawable? = null
        var failed = false
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            failed = true
            // Returning false lets Glide go on with its default handling instead of treating the
            // event as consumed.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            this.resource = resource
            return false
        }
    }

    @Test
    fun loadsDownloadsAndPreloadsThroughTheRegisteredService() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.init(app)
        RuntimeContext.init(app)
        BasicConfig.getInstance().setAppContext(app)
        // Its own config bss code, so its config refreshes never reach key listeners of another test.
        AppConfig.initConfigs("ImageServiceTest", server.url())

        val service = Axis.getService(IImageService::class.java)
        assertTrue(service is ImageService)
        assertSame(service, Axis.getService(IImageService::class.java))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val imageView = ImageView(activity)
        // A fixed 64×64 size gives Glide the dimensions it needs without the view being laid out.
        imageView.layoutParams = ViewGroup.LayoutParams(64, 64)
        val url = "${server.url()}/files/img/red.png"
        val shown = Ready()
        service!!.loadUrl(url, imageView, 0, shown, 3)
        until { shown.resource != null || shown.failed }
        assertNotNull(shown.resource)
        // The drawable handed to the listener is the same one set on the view.
        assertSame(shown.resource, imageView.drawable)
        // Confirms the image was requested from the server.
        assertTrue(server.requests().any { it.path == "/files/img/red.png" })

        val downloaded = Ready()
        assertNotNull(service.download(activity, "${server.url()}/files/img/blue.png", downloaded, 3))
        until { downloaded.resource != null || downloaded.failed }
        // A positive intrinsic width shows that the downloaded image was decoded.
        assertTrue(downloaded.resource!!.intrinsicWidth > 0)

        val preloaded = Ready()
        service.preload(activity, "${server.url()}/files/img/green.png", true, preloaded, 3)
        until { preloaded.resource != null || preloaded.failed }
        assertNotNull(preloaded.resource)

        // An empty url starts no request and shows the placeholder.
        val empty = ImageView(activity)
        assertNull(service.loadUrl("", empty, android.R.drawable.ic_delete, 3))
        // No request is made; the view shows the drawable built from the placeholder resource id.
        assertEquals(android.R.drawable.ic_delete, shadowOf(empty.drawable).createdFromResId)

        // A finishing activity gets no request.
        activity.finish()
        // Once the activity is finishing, loadUrl returns null.
        assertNull(service.loadUrl(url, ImageView(activity), 0, 3))
    }
}
