/*
 * Runs one full app start under Robolectric with native graphics and checks its side effects.
 * waitFor and main-looper idling let background work and posted main-thread tasks move forward.
 * The launch tasks' results are checked in the route table, AppsFlyer, the Axis services and the
 * tab registry. Two launcher opens of MainActivity are compared, and texts and tree walk the decor
 * view recursively to print what the screen holds.
 */
package synonex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.appsflyer.AppsFlyerLib
import gs.template.common.MainActivity
import gs.template.common.R
import gs.template.common.appsflyer.AppsFlyerImpl
import gs.template.common.launch.task.TaskRunner
import gs.template.common.setting.SettingActivity
import gs.template.list.home.HomeMaterialNewFragment
import gs.video.proxy.ui.SubscriptionGuideActivity
import java.io.File
import java.util.concurrent.TimeUnit
import mt.service.billing.IBillingProxyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import tv.athena.core.axis.Axis
import tv.athena.util.pref.CommonPref

/**
 * The README's start command: Robolectric creates synonex.app.Application (its start talks to the
 * stand-in server, see gs.template.router.robolectric.StandInHostPlugin), the launch tasks run, the
 * manifest's launcher activity is opened (first open: the subscription guide; then the main screen
 * with the home tab), and the main screen's text, view tree and a PNG (target/app-start.png) are
 * written out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Main-thread work the app posts runs only when the test idles this shadow.
     */
    private val main = shadowOf(Looper.getMainLooper())

    /**
     * Each round advances 50 ms of looper time and sleeps 10 ms of real time, so both posted tasks
     * and real background threads progress. It fails once 20 s of real time have passed with check
     * still false.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            main.idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Test
    fun appStartsAndShowsTheHomeTab() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Application)
        println("stand-in server: ${StandInServer.shared().url()}")
        // Waits up to 20 s for an empty task on the io runner, giving launch work on that runner
        // time to be taken up, then runs what was posted to the main thread.
        TaskRunner.io.submit {}.get(20, TimeUnit.SECONDS)
        main.idle()

        // launch tasks: routes (ARouter), AppsFlyer; ads and billing; the home tab registered
        val settings = ARouter.getInstance().build("/app/settingpath")
        // Resolves the postcard's destination from the registered routes, so the assertion checks
        // that the route table was loaded.
        LogisticsCenter.completion(settings)
        assertEquals(SettingActivity::class.java, settings.destination)
        assertTrue(CommonPref.instance().getString(AppsFlyerImpl.APPS_FLYER_UID)!!.isNotEmpty())
        // Expects at least one recorded event whose text starts with "start ".
        assertTrue(AppsFlyerLib.getInstance().recordedEvents().any { it.startsWith("start ") })
        assertNotNull(Axis.getService(IBillingProxyService::class.java))
        // single() also asserts that exactly one tab is registered.
        assertEquals(HomeMaterialNewFragment::class.java, MainActivity.tabRegister!!.tabList!!.single().clazz)

        // the launcher activity: the first open shows the subscription guide and ends
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val first = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(first.isFinishing)
        // nextStartedActivity takes the guide's intent off Robolectric's list of started
        // activities.
        assertEquals(SubscriptionGuideActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // the next open shows the home tab
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().visible().get()
        waitFor("the home tab") {
            activity.supportFragmentManager.findFragmentById(R.id.content_fl) is HomeMaterialNewFragment
        }
        // One more second of looper time for posted layout or loading work before the screen is
        // captured.
        main.idleFor(1, TimeUnit.SECONDS)
        val root = activity.window.decorView
        println("--- visible text ---")
        texts(root).forEach { println(it) }
        println("--- view tree ---")
        print(tree(root, ""))
        val png = File("target/app-start.png")
        png.parentFile.mkdirs()
        // createBitmap rejects a zero width or height, so this needs the decor view already laid
        // out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--- window saved to ${png.absolutePath} (${root.width}x${root.height}) ---")
    }

    /**
     * Depth first in child order. A hidden view cuts off its whole subtree, and only non-blank
     * text of TextViews and their subclasses is kept.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * One line per view: class name, id entry name, text, and a hidden mark, with children
     * indented two more spaces. getResourceEntryName throws for ids without a resource entry, so
     * runCatching drops the id part then. Children of a hidden group are not listed.
     */
    private fun tree(v: View, indent: String): String {
        val id = if (v.id != View.NO_ID) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = if (v is TextView && v.text.isNotBlank()) " \"${v.text}\"" else ""
        val hidden = if (v.visibility != View.VISIBLE) " (hidden)" else ""
        val line = "$indent${v.javaClass.simpleName}$id$text$hidden\n"
        return if (v is ViewGroup && v.visibility == View.VISIBLE) {
            line + (0 until v.childCount).joinToString("") { tree(v.getChildAt(it), "$indent  ") }
        } else line
    }
}
