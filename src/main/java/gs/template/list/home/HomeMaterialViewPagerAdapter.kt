/*
 * Pager adapter that builds one HomeMaterialSubNewFragment per category tab and hands the default
 * material only to the default tab. Fragments are recorded in a position map when instantiated and
 * removed when destroyed, so resumeAll, pauseAll and getFragment reach only live pages. The
 * VideoPreviewView set by attachPlayer is given to each fragment as it is instantiated, so it must
 * be set before pages are created. HeaderTabClickListener turns header clicks into navigation
 * using tabList offset by one.
 */
package gs.template.list.home

import android.content.Context
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.view.ViewGroup
import gs.template.list.home.databean.MaterialCateTabView
import gs.template.list.materialresources.pojo.MaterialData
import gs.template.list.widget.VideoPreviewView
import gs.template.router.NavigationRouter
import gs.template.util.StringUtil
import tv.athena.klog.api.Logger

class HomeMaterialViewPagerAdapter(fragmentManager: FragmentManager, var tabList: MutableList<MaterialCateTabView>?,
                                   var defaultMaterial: MaterialData?, var from: Int) :
    FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Attached to every fragment instantiated while it is set; null after detachPlayer.
     */
    private var videoPreviewView: VideoPreviewView? = null
    /**
     * Fifteen blank characters used as the title of holder tabs; init paints all 15 with a light
     * background span.
     */
    private var nameSpan: SpannableStringBuilder? = SpannableStringBuilder("               ")

    /**
     * Fragment last instantiated at the default tab position; destroyItem does not clear it.
     */
    private var defaultFragment: HomeMaterialSubNewFragment? = null
    /**
     * Maps a page position to its currently instantiated fragment.
     */
    private val fragments = HashMap<Int, HomeMaterialSubNewFragment>()

    init {
        nameSpan?.setSpan(BackgroundColorSpan(Color.parseColor("#F2F5F7")), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * A null list keeps the current tabs, and a non-null one replaces the contents of tabList in
     * place (nothing happens if tabList is null); a null defaultMaterial keeps the previous one.
     */
    fun setData(list: List<MaterialCateTabView>?, defaultMaterial: MaterialData?) {
        if (null != list) {
            tabList?.clear()
            tabList?.addAll(list)
        }

        if (null != defaultMaterial) {
            this.defaultMaterial = defaultMaterial
        }

        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        Logger.d(TAG, "getItem, position: $position")
        val defaultMaterialData = getDefaultMaterialAt(position)
        // A null tabList gives a null type to the new fragment.
        val type = tabList?.get(position)?.type
        return HomeMaterialSubNewFragment.newInstance(defaultMaterialData, type, from)
    }

    /**
     * Only the default tab gets the material, e.g. with defaultTab set at index 2, position 2
     * returns defaultMaterial and every other position returns null.
     */
    private fun getDefaultMaterialAt(position: Int): MaterialData? {
        if (position == getDefaultTabPosition()) {
            //模板列表默认选中时，返回默认选中的模板数据
            val tempMaterial = defaultMaterial
            if (null != tempMaterial) {
                return tempMaterial
            }
        }

        return  null
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        Logger.d(TAG, "instantiateItem position: $position")
        // super reuses the fragment the manager already holds or calls getItem; the cast assumes
        // every page is a HomeMaterialSubNewFragment.
        val fragment = super.instantiateItem(container, position) as HomeMaterialSubNewFragment
        fragment.attachPlayer(videoPreviewView)
        fragments.put(position, fragment)
        if (position == getDefaultTabPosition()) {
            defaultFragment = fragment
        }
        return fragment
    }

    override fun getCount(): Int {
        return tabList?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val type = tabList?.get(position)?.type
        // Holder tabs show the highlighted blank span; a missing name shows the literal text
        // "null".
        return if (type == "type_holder") {
            nameSpan
        } else {
            tabList?.get(position)?.name ?: "null"
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // The player is detached only for HomeMaterialSubFragment instances, but the map entry is
        // removed in every case.
        if (obj is HomeMaterialSubFragment) {
            obj.detachPlayer()
        }
        fragments.remove(position)
    }

    fun resumeAll() {
        fragments.entries.forEach {
            it.value.recordTimeWhenResuming()
        }
    }

    fun pauseAll() {
        fragments.entries.forEach {
            it.value.reportWhenPausing()
        }
    }

    /**
     * Returns the index of the first tab flagged defaultTab, or 0 when none is flagged or tabList
     * is null.
     */
    fun getDefaultTabPosition(): Int {
        tabList?.forEachIndexed { index, tabItem->
            if (tabItem.defaultTab) {
                return index
            }
        }
        return 0
    }

    fun clearData() {
        // Clears the same list object passed to the constructor, so the caller's list is emptied
        // too.
        this.tabList?.clear()
        this.defaultMaterial = null
        notifyDataSetChanged()
    }

    fun getFragment(position: Int): HomeMaterialSubNewFragment? {
        return fragments[position]
    }

    fun attachPlayer(videoPreviewView: VideoPreviewView?) {
        this.videoPreviewView = videoPreviewView
    }

    fun detachPlayer() {
        this.videoPreviewView = null
    }


    /**
     * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged, so
     * setData and clearData rebuild all fragments.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE

    companion object {
        const val TAG = "HomeMaterialViewPagerAdapter"
    }

    /**
     * Header item pos maps to tabList[pos + 1], e.g. header item 0 opens tab 1.
     */
    class HeaderTabClickListener(private val context: Context, private val adapter: HomeMaterialViewPagerAdapter): MaterialCategoryTitleAdapter.OnItemClickListener{
        override fun onItemClick(item: MaterialCategoryTitleAdapter.IconTitleData, pos: Int) {
            Logger.d(TAG, "tab click: $pos")

            val actionStr = adapter.tabList?.get(pos + 1)?.action
            // A non-empty action is routed through NavigationRouter; otherwise TabMaterialActivity
            // opens for that tab's type with the clicked item's title.
            if (!StringUtil.isEmpty(actionStr)) {
                val action = adapter.tabList?.get(pos + 1)?.action
                NavigationRouter.jump(action)
            } else {
                val primaryFragment = HomeMaterialSubFragment.newInstance(
                    null, adapter.tabList?.get(pos + 1)?.type, adapter.from)
                primaryFragment.attachPlayer(adapter.videoPreviewView)
                val materialType = adapter.tabList?.get(pos + 1)?.type
                TabMaterialActivity.launch(context, materialType, adapter.from, adapter.videoPreviewView, item.title)
            }
        }
    }
}
