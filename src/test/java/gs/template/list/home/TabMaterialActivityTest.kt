/*
 * Launches TabMaterialActivity for the love category through its launch helper and builds the
 * recorded intent into an activity. It then checks the title, the three templates of the hosted
 * HomeMaterialSubFragment, the type sent to the server and an ad container with no children.
 */
package gs.template.list.home

import android.view.ViewGroup
import android.widget.TextView
import gs.template.list.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** H3: a category's own screen with its template grid and its banner slot. */
@RunWith(RobolectricTestRunner::class)
class TabMaterialActivityTest {

    @Test
    fun categoryScreenListsTheCategoryAndLeavesTheAdSlotEmptyWithoutFill() {
        val server = ListTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        TabMaterialActivity.launch(app, "love", 3, null, "Love")
        // launch only records the intent on the application; buildActivity turns it into a running
        // activity.
        val activity = Robolectric.buildActivity(TabMaterialActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Love", activity.findViewById<TextView>(R.id.title)!!.text.toString())
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeMaterialSubFragment
        ListTestEnv.waitFor("love templates") { page.mMaterialAdapter?.itemListSize == 3 }
        assertEquals(listOf("Heart Frames", "Rose Petals", "Love Letter"), page.mMaterialAdapter!!.data.map { it.biName })
        assertEquals("love", server.lastRequest("/biugo-material/getMaterialListV2")!!.param("type"))
        // Nothing fills the ad slot, so it keeps zero children.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.ad_container)!!.childCount)
    }
}
