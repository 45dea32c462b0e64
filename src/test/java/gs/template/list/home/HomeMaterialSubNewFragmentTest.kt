/*
 * Checks that an ApplicationWillExit message posted through Sly makes a hosted
 * HomeMaterialSubNewFragment show a ConfirmDialog. Confirming the dialog starts
 * SimpleFragmentActivity with the coming-soon title and a HomeMaterialUnMakeFragment, which asks
 * the server for the TOMORROW list.
 */
package gs.template.list.home

import android.view.View
import android.widget.TextView
import gs.template.common.calendar.ApplicationWillExit
import gs.template.list.R
import gs.template.util.widget.ConfirmDialog
import gs.template.util.widget.SimpleFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly

/** H5: the exit request on a home page offers the "coming soon" list instead of leaving. */
@RunWith(RobolectricTestRunner::class)
class HomeMaterialSubNewFragmentTest {

    @Test
    fun exitRequestOpensTheComingSoonList() {
        val server = ListTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        val page = ListTestEnv.host(HomeMaterialSubNewFragment.newInstance(null, "hot", 0))
        // Sly delivers the message, and idle runs the main looper so that the dialog is added
        // before it is looked up.
        Sly.postMessage(ApplicationWillExit())
        ListTestEnv.idle()
        // single fails if the message opened no dialog or more than one.
        val dialog = page.activity!!.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        dialog.view!!.findViewById<View>(gs.template.util.R.id.tv_confirm)!!.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SimpleFragmentActivity::class.java.name, started.component!!.className)
        // Robolectric only records the start, so the intent is built into a real activity here.
        val activity = Robolectric.buildActivity(SimpleFragmentActivity::class.java, started).setup().get()
        assertEquals(app.getString(R.string.material_coming), activity.findViewById<TextView>(R.id.title)!!.text.toString())
        activity.supportFragmentManager.fragments.filterIsInstance<HomeMaterialUnMakeFragment>().single()
        ListTestEnv.waitFor("coming list request") {
            // The list kind reaches getMaterialListV2 as its type parameter.
            server.lastRequest("/biugo-material/getMaterialListV2")?.param("type") == "TOMORROW"
        }
    }
}
