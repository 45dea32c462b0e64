/*
 * Starts the app from its launch intent: MainActivity finishes at once and starts
 * SubscriptionGuideActivity. The guide is then built from that intent, and the test polls until
 * billing reports ready. It advances the looper past the button's animation, taps the guide
 * button, and expects the subscription page to be started for a result with request code 10086.
 */
package gs.video.proxy.ui

import android.os.Looper
import gs.template.common.MainActivity
import gs.video.proxy.R
import gs.video.proxy.widget.GuideButton
import mt.service.billing.IBillingProxyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SubscriptionGuideActivityTest {

    @Test
    fun firstOpenGuideLeadsToTheSubscriptionPageOnceBillingIsReady() {
        val app = RuntimeEnvironment.getApplication()
        val first = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        assertTrue(first.isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptionGuideActivity::class.java.name, started.component!!.className)

        // the main screen is gone: only the guide itself keeps billing's ready state
        val guide = Robolectric.buildActivity(SubscriptionGuideActivity::class.java, started).setup().get()
        val proxy = Axis.getService(IBillingProxyService::class.java)!!
        val end = System.currentTimeMillis() + 10_000
        // Readiness comes from work off the main thread, so the loop alternates 20 ms of looper
        // time with 10 ms of real sleep, and fails after 10 seconds.
        while (!proxy.isReady()) {
            assertTrue("billing not ready", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        // the button's animation runs its four seconds before it takes a tap
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        val button = guide.findViewById<GuideButton>(R.id.guide_button)!!
        assertTrue(button.isClickable)
        button.performClick()
        val next = shadowOf(guide).nextStartedActivityForResult
        assertEquals(SubcriptionActivity::class.java.name, next.intent.component!!.className)
        // nextStartedActivityForResult also records the request code, which must be 10086.
        assertEquals(10086, next.requestCode)
    }
}
