/*
 * Fills in the SearchBaseFragment hooks for the templates page: a status view, the card adapter, a
 * two-column staggered grid, the type "material", and the no-result text with no image.
 */
package gs.template.list.home.search

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.widget.MultiStatusView

/** The templates page of the search results: a two-column grid of template cards. */
class SearchMaterialFragment : SearchBaseFragment<MaterialItem, BaseViewHolder>() {

    /**
     * context!! throws if this is called while the fragment is not attached.
     */
    override fun createStatusView(): MultiStatusView = MultiStatusView(context!!)

    /**
     * Cast without a check because SearchMaterialAdapter extends a raw adapter type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createAdapter(): BaseQuickAdapter<MaterialItem, BaseViewHolder> =
        SearchMaterialAdapter() as BaseQuickAdapter<MaterialItem, BaseViewHolder>

    override fun setRecyclerStyle(recyclerView: RecyclerView) {
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * The same value as the material type that SearchApi.search accepts.
     */
    override fun getType(): String = "material"

    override fun getEmptyText(): String = getString(R.string.list_search_no_result)

    override fun getEmptyImage(): Drawable? = null
}
