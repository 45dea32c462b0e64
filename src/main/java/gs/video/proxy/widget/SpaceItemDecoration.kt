/*
 * Leaves a gap of space pixels above every list item except the first and paints that gap with the
 * colour set through setColor.
 */
package gs.video.proxy.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A gap of the given pixels between the rows of a vertical list, filled with a colour.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The first item, and a view with no adapter position (-1), get no gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            // Fills the gap above the child: with space 8 and a child top of 120, the rectangle
            // spans y 112 to 120.
            c.drawRect(child.left.toFloat(), (child.top - space).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
        }
    }
}
