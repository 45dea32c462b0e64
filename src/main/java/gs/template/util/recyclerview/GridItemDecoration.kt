package gs.template.util.recyclerview

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of spacing px between the cells of a grid (GridLayoutManager). The first headerCount
 * items get no gaps. With showLeftRightEdge the outer columns get the gap on their outer side too,
 * with showTopBottomEdge the first row gets it above and the last row below.
 */
class GridItemDecoration(private val spacing: Int, private var headerCount: Int) : RecyclerView.ItemDecoration() {

    constructor(spacing: Int) : this(spacing, 0)

    private var showLeftRightEdge = false
    private var showTopBottomEdge = false

    fun setHeaderCount(count: Int) {
        headerCount = count
    }

    fun setShowLeftRightEdge(show: Boolean) {
        showLeftRightEdge = show
    }

    fun setShowTopBottomEdge(show: Boolean) {
        showTopBottomEdge = show
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < headerCount || position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val index = position - headerCount
        val column = index % spanCount
        if (showLeftRightEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }
        val row = index / spanCount
        val lastRow = (state.itemCount - headerCount - 1) / spanCount
        outRect.top = if (row > 0 || showTopBottomEdge) spacing else 0
        outRect.bottom = if (showTopBottomEdge && row == lastRow) spacing else 0
    }
}
