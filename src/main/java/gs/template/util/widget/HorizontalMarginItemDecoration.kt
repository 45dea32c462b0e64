/*
 * Adds fixed spacing around every RecyclerView item, with separate outer gaps for the first and
 * last items.
 */
package gs.template.util.widget

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * @Description item间距占位
 */
class HorizontalMarginItemDecoration(private val topSpacing: Int, private val bottomSpacing: Int, private val leftSpacing: Int, private val rightSpacing: Int, private val startSpacing: Int = 0, private val endSpacing: Int = 0) :
        RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A lone item is both first and last, so it gets startSpacing on the left and endSpacing
        // on the right.
        outRect.left = if (position == 0) startSpacing else leftSpacing
        outRect.right = if (position == state.itemCount - 1) endSpacing else rightSpacing
        outRect.top = topSpacing
        outRect.bottom = bottomSpacing
    }
}
