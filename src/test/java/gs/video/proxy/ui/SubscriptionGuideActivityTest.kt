package gs.video.proxy.ui

import gs.video.BillingTestKit
import gs.video.proxy.R
import gs.video.proxy.widget.GuideButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionGuideActivityTest {

    @Test
    fun firstOpenGuideLeadsToTheSubscriptionPage() {
        val app = RuntimeEnvironment.getApplication()
        val proxy = BillingTestKit.startBilling(app)
        proxy.firstShowGuide(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptionGuideActivity::class.java.name, started.component!!.className)

        val guide = Robolectric.buildActivity(SubscriptionGuideActivity::class.java, started).setup().get()
        val button = guide.findViewById<GuideButton>(R.id.guide_button)!!
        button.showFinish()
        button.performClick()
        val next = shadowOf(guide).nextStartedActivityForResult
        assertEquals(SubcriptionActivity::class.java.name, next.intent.component!!.className)
        assertEquals(10086, next.requestCode)
    }
}
