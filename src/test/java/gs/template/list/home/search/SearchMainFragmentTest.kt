/*
 * Opens the template search from the home fragment's noDataIcon and builds the started
 * SimpleFragmentActivity, then drives its SearchEditTitleBarLayout. An empty query only shows a
 * toast and leaves the result pager invisible. The query night yields a SearchMaterialFragment
 * holding three results from the server's search endpoint, with the query echoed in their
 * keywords.
 */
package gs.template.list.home.search

import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import gs.template.list.R
import gs.template.list.home.HomeMaterialNewFragment
import gs.template.list.home.ListTestEnv
import gs.template.util.widget.SimpleFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** H4: the home title opens the template search; a query shows the matching templates, an empty one a hint. */
@RunWith(RobolectricTestRunner::class)
class SearchMainFragmentTest {

    @Test
    fun homeTitleOpensSearchThatFindsTemplates() {
        val server = ListTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        val home = ListTestEnv.host(HomeMaterialNewFragment())
        // The click only records an activity start, which is then read and built below.
        home.homeMaterialBinding!!.noDataIcon.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SimpleFragmentActivity::class.java.name, started.component!!.className)
        val activity: FragmentActivity = Robolectric.buildActivity(SimpleFragmentActivity::class.java, started).setup().get()
        ListTestEnv.idle()
        val bar = activity.findViewById<SearchEditTitleBarLayout>(R.id.search_title_bar)!!
        val search = activity.supportFragmentManager.fragments.filterIsInstance<SearchMainFragment>().single()
        // Child index 2 of the search root is the result pager; it stays INVISIBLE through the
        // empty search and turns VISIBLE after a real one.
        val resultPager = (search.view as ViewGroup).getChildAt(2)
        assertEquals(View.INVISIBLE, resultPager.visibility)
        bar.getSearchBtn()!!.performClick()
        assertEquals(app.getString(R.string.search_content_cannot_empty), ShadowToast.getTextOfLatestToast())

        bar.getSearchEdit()!!.setText("night")
        bar.getSearchBtn()!!.performClick()
        // The results fragment is a child of the search fragment and already exists right after
        // the click, before the reply fills its adapter.
        val results = search.childFragmentManager.fragments.filterIsInstance<SearchMaterialFragment>().single()
        ListTestEnv.waitFor("search results") { results.adapter?.data?.size == 3 }
        assertEquals(listOf("Lantern Night", "Neon Glow", "Star Trail"), results.adapter!!.data.map { it.biName })
        assertEquals(View.VISIBLE, resultPager.visibility)
        assertEquals("night", server.lastRequest("/biugo-material/search")!!.param("text"))
        assertEquals(listOf("night"), results.adapter!!.data[0].keywords)
    }
}
