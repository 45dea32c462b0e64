/*
 * Lays items out in a line, ends each smooth scroll with the target's centre on the list's centre,
 * and uses one flag to report neither axis as scrollable while scrolling is turned off.
 */
package gs.template.edit.videoeditor.component.camera

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView

/**
 * A linear layout whose smooth scrolls end with the target item in the centre, and whose scrolling
 * can be turned off (while recording).
 */
class CenterLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Starts true, so the list behaves as a plain LinearLayoutManager until
     * setScrollEnabled(false) is called.
     */
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Both conditions must hold, so a vertical layout still answers false here even with the flag
     * on.
     */
    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Returns the shift that lines up the view's midpoint with the box's midpoint and
            // ignores snapPreference; e.g. box 0..1000 and view 700..900 give 500 - 800 = -300.
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }
        // The target is set before starting; once the scroller finds the view it applies
        // calculateDtToFit above.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
