/*
 * Checks the launch helper of a fragment host activity. launch only records a start intent on the
 * application, so the test takes that intent from the shadow and builds the activity from it. It
 * then checks the title text, the visible title bar, that the same fragment instance sits in the
 * container, and that a tap on the back image finishes the activity.
 */
package gs.template.util.widget

import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import gs.template.util.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleFragmentActivityTest {

    @Test
    fun launchHostsTheFragmentUnderTheTitleAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val fragment = Fragment()
        SimpleFragmentActivity.launch(app, fragment, "Coming soon")
        // nextStartedActivity removes the intent from the shadow's queue, so it can be taken only
        // once.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(SimpleFragmentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Coming soon", activity.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.title_bar)!!.visibility)
        // assertSame rather than assertEquals: the hosted fragment must be the very instance
        // handed to launch.
        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.fragment_container))

        // A special text view in a layout loads the app's default font asset.
        val special = SpecialTextView(activity)
        assertTrue(special.typeface != null)

        activity.findViewById<View>(R.id.back_iv)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
