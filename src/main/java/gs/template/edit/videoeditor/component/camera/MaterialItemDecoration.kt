/*
 * Puts a 4 dp gap on the left and right of each item of a RecyclerView, with none above or below.
 */
package gs.template.edit.videoeditor.component.camera

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import gs.template.util.DensityUtils

/**
 * Space between the effects of the camera's effect list.
 */
class MaterialItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converted from dp on each call, so two neighbouring items end up 8 dp apart.
        val space = DensityUtils.dip2px(4f)
        outRect.set(space, 0, space, 0)
    }
}
