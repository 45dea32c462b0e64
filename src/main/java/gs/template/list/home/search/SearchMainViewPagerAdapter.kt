/*
 * A one-page pager: getCount is 1, and getItem builds a new SearchMaterialFragment. setPrimaryItem
 * records the page being shown, so getCurrentFragment can return it.
 */
package gs.template.list.home.search

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.videoeditor.pojo.MaterialItem

/** The result pages of the search: the templates page. */
class SearchMainViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    /**
     * Null until the pager first calls setPrimaryItem, and also null when the primary object is
     * not a SearchBaseFragment.
     */
    private var currentFragment: SearchBaseFragment<*, *>? = null

    override fun getItem(position: Int): Fragment = SearchMaterialFragment()

    override fun getCount(): Int = 1

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentFragment = obj as? SearchBaseFragment<*, *>
    }

    /**
     * The cast is not checked at runtime because the generics are erased; it matches because the
     * only page is a SearchMaterialFragment with these types.
     */
    @Suppress("UNCHECKED_CAST")
    fun getCurrentFragment(): SearchBaseFragment<MaterialItem, BaseViewHolder>? =
        currentFragment as SearchBaseFragment<MaterialItem, BaseViewHolder>?
}
