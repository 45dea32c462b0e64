package gs.template.edit.videoeditor.component.camera

import android.content.Context
import android.util.AttributeSet
import android.support.v7.widget.RecyclerView

/**
 * A list whose flings go flingFactor times as fast, and that can bring an item to its centre.
 */
class FastFlingRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private var flingFactor = 1f

    fun setFlingFactor(factor: Float) {
        flingFactor = factor
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean =
        super.fling((velocityX * flingFactor).toInt(), (velocityY * flingFactor).toInt())

    fun scrollToCenter(position: Int) {
        smoothScrollToPosition(position)
    }
}
