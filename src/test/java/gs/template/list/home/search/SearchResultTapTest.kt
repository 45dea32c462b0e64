/*
 * Hosts SearchMainFragment directly and, for each of two queries, taps the single result's card
 * and reads which activity was started. The pro template found by summer sends the unpaid user to
 * SubcriptionActivity, and the free one found by film opens MaterialEditActivity.
 */
package gs.template.list.home.search

import android.view.View
import gs.template.list.R
import gs.template.list.edit.MaterialEditActivity
import gs.template.list.home.ListTestEnv
import gs.template.util.widget.SimpleFragmentActivity
import gs.video.proxy.ui.SubcriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** H2: tapping a template card - a pro template sends an unpaid user to the subscription page, others open the editor. */
@RunWith(RobolectricTestRunner::class)
class SearchResultTapTest {

    @Test
    fun proTemplateAsksAnUnpaidUserToSubscribeAFreeOneOpensTheEditor() {
        ListTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        SimpleFragmentActivity.launch(app, SearchMainFragment(), "")
        val activity = Robolectric.buildActivity(SimpleFragmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        ListTestEnv.idle()
        val bar = activity.findViewById<SearchEditTitleBarLayout>(R.id.search_title_bar)!!
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchMainFragment>().single()

        fun tapFirstResultOf(text: String): String {
            bar.getSearchEdit()!!.setText(text)
            bar.getSearchBtn()!!.performClick()
            val results = search.childFragmentManager.fragments.filterIsInstance<SearchMaterialFragment>().single()
            // The wait requires the one result's keywords to equal the query, so the second search
            // is not satisfied by the first search's list still on screen.
            ListTestEnv.waitFor("results of $text") { results.adapter?.data?.size == 1 && results.adapter!!.data[0].keywords == listOf(text) }
            // Advancing the clock by a second keeps the tap guard from dropping the second card
            // tap as a double tap.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            results.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<View>(R.id.material_card_cell)!!.performClick()
            // nextStartedActivity removes the start it returns, so the second call sees only the
            // start from the second tap.
            return shadowOf(app).nextStartedActivity.component!!.className
        }
        assertEquals(SubcriptionActivity::class.java.name, tapFirstResultOf("summer"))
        assertEquals(MaterialEditActivity::class.java.name, tapFirstResultOf("film"))
    }
}
