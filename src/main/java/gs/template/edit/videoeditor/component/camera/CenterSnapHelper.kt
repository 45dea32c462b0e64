/*
 * Snaps list items toward the centre, then shifts them further by a multiple of 8 dp.
 * LinearSnapHelper's private centre distance is obtained by reflection. For horizontal scrolling,
 * that distance is adjusted according to how far the target view's edges lie from the middle of
 * the screen width. For vertical scrolling, it is returned unchanged.
 */
package gs.template.edit.videoeditor.component.camera

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import gs.template.util.DensityUtils
import kotlin.math.abs

class CenterSnapHelper : LinearSnapHelper() {

    private val screenWidth = DensityUtils.getWidthPx()
    private val dip8 = DensityUtils.dip2px(8f)

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        var out = IntArray(2)
        try {
            if (layoutManager.canScrollHorizontally()) {
                // The helper accessors are private in LinearSnapHelper, so they are reached by reflection
                val getHorizontalHelper = LinearSnapHelper::class.java.getDeclaredMethod("getHorizontalHelper", RecyclerView.LayoutManager::class.java)
                getHorizontalHelper.isAccessible = true
                val helper = getHorizontalHelper.invoke(this, layoutManager) as OrientationHelper
                val distanceToCenter = LinearSnapHelper::class.java.getDeclaredMethod("distanceToCenter", RecyclerView.LayoutManager::class.java, View::class.java, OrientationHelper::class.java)
                distanceToCenter.isAccessible = true
                val result =  distanceToCenter.invoke(this, layoutManager, targetView, helper) as Int
                val out1 = IntArray(2)
                // The view's edges are taken in screen pixels, so they can be compared directly
                // with half of screenWidth.
                targetView.getLocationOnScreen(out1)
                val startView = out1[0]
                val endView = startView + targetView.width

                val dStart = abs(startView - (screenWidth/2f))
                val dEnd = abs(endView - (screenWidth/2f))
                // d is the larger of the two edge distances, so a view straddling the screen
                // centre always gets d of at least half its width.
                val d = if(dStart > dEnd) {
                    dStart
                } else {
                    dEnd
                }

                // Example: a 200 px view centred on screen gives d = 100 and f = 1.0, while one
                // whose left edge sits on the centre gives d = 200 and f = 0.5.
                val f = 1.5f - (d/targetView.width)
                // The extra shift is (8 - f) * dip8, or a full 8 * dip8 once the base distance
                // reaches 1.5 view widths; the centred example adds 7 * dip8.
                val dx =  result + (8 - (if(result >= 1.5f*targetView.width) {
                    0f
                } else {
                    f
                })*dip8)
                out[0]= dx.toInt()
            } else {
                out[0] = 0
            }
            if (layoutManager.canScrollVertically()) {
                val getVerticalHelper = LinearSnapHelper::class.java.getDeclaredMethod("getVerticalHelper", RecyclerView.LayoutManager::class.java)
                getVerticalHelper.isAccessible = true
                val helper = getVerticalHelper.invoke(this, layoutManager) as OrientationHelper
                val distanceToCenter = LinearSnapHelper::class.java.getDeclaredMethod("distanceToCenter", RecyclerView.LayoutManager::class.java, View::class.java, OrientationHelper::class.java)
                distanceToCenter.isAccessible = true
                val result =  distanceToCenter.invoke(this, layoutManager, targetView, helper) as Int
                out[1] = result
            } else {
                out[1] = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return out
    }
}
