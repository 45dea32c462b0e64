/*
 * Drives HomeMaterialNewFragment against the server that ListTestEnv.setUp starts, waiting on the
 * main looper for each asynchronous step. One test follows the server's four category tabs, the
 * five Hot templates of the default tab, their cached copy and three pages of paging gestures. The
 * other fails the tab endpoint, restores it, and checks that the reload view brings the tabs back.
 */
package gs.template.list.home

import android.support.v7.widget.RecyclerView
import android.view.View
import gs.template.list.home.databean.MaterialListScore
import gs.template.util.http.cache.GsonFileCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import standin.MaterialEndpoints
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** H1: the home tab - category tabs from the server, one paged template grid per category. */
@RunWith(RobolectricTestRunner::class)
class HomeMaterialNewFragmentTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = ListTestEnv.setUp()
    }

    @Test
    fun homeTabShowsServerCategoriesAndPagesTheDefaultOne() {
        val home = ListTestEnv.host(HomeMaterialNewFragment())
        val binding = home.homeMaterialBinding!!
        ListTestEnv.waitFor("category tabs") {
            binding.homeTabLayout.tabCount == 4 && binding.homeTabLayout.getTabAt(1)?.text == "Love"
        }
        val pages = binding.homeViewPager.adapter as HomeMaterialViewPagerAdapter
        // Page 0 is the default tab; its fragment and adapter may still be null while it loads,
        // hence the safe calls.
        ListTestEnv.waitFor("first page of Hot") { pages.getFragment(0)?.mMaterialAdapter?.itemListSize == 5 }
        val page = pages.getFragment(0)!!
        val hot = listOf("Photo Beat", "Neon Glow", "Retro Film", "Sunny Day", "Star Trail")
        assertEquals(hot, page.mMaterialAdapter!!.data.map { it.biName })
        // the default tab's first page came with the tabs and is kept in the list cache
        ListTestEnv.waitFor("cached first page") {
            GsonFileCache("getMaterialListV2", MaterialListScore::class.java).loadFromCache()?.data?.list?.map { it.biName } == hot
        }

        // pull to refresh in pages of two, pull up for the next page, scroll to the end for the last one;
        // a pull starts only once the page's own first refresh has ended
        val refresh = page.dataBinding!!.refreshLayout
        // The refresh layout's private state is read by reflection; a drag made before it reads
        // None would not start a pull.
        val state = refresh.javaClass.getDeclaredField("state").apply { isAccessible = true }
        ListTestEnv.waitFor("the page's own refresh") { state.get(refresh).toString() == "None" }
        // With pages of two, the five Hot templates arrive as 2, then 4, then 5 items, and the
        // fifth item ends the list.
        page.mMaterialSubViewModel!!.pageNum = 2
        // A downward drag from y 100 to 500 pulls to refresh and replaces the five items with page
        // 1; the upward drag below loads page 2.
        ListTestEnv.drag(refresh, 100f, 500f)
        ListTestEnv.waitFor("refreshed page 1") { page.mMaterialAdapter!!.itemListSize == 2 }
        ListTestEnv.drag(refresh, 500f, 100f)
        ListTestEnv.waitFor("page 2") { page.mMaterialAdapter!!.itemListSize == 4 }
        val grid: RecyclerView = page.dataBinding!!.materialRecyclerView
        grid.scrollBy(0, 5000)
        ListTestEnv.waitFor("page 3") { page.mMaterialAdapter!!.itemListSize == 5 }
        assertTrue(page.mMaterialSubViewModel!!.isLastPage)
        assertEquals(hot, page.mMaterialAdapter!!.data.map { it.biName })
    }

    @Test
    fun failedTabLoadOffersAReloadThatBringsTheTabs() {
        // The 500 is set before the fragment is created, so its very first tab load fails.
        server.get("/biugo-material/getMaterialTabView") { StandInServer.Reply.status(500, "down") }
        val binding = try {
            val home = ListTestEnv.host(HomeMaterialNewFragment())
            home.homeMaterialBinding!!.also { b ->
                ListTestEnv.waitFor("reload view") { b.reloadView.visibility == View.VISIBLE }
            }
        } finally {
            // This sits in finally so the normal endpoints are back even if the wait fails,
            // because the reload click below needs them.
            MaterialEndpoints().register(server)
        }
        binding.reloadView.performClick()
        ListTestEnv.waitFor("tabs after reload") {
            binding.homeTabLayout.getTabAt(0)?.text == "Hot" && binding.reloadView.visibility == View.GONE
        }
    }
}
