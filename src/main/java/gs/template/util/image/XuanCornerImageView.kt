/*
 * Clips everything the ImageView draws to a rounded rectangle of the current view size, rebuilding
 * the path on each draw so it follows size changes.
 */
package gs.template.util.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.jvm.JvmOverloads

/**
 * An image view with rounded corners (4dp).
 */
class XuanCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    /**
     * 4 dp in pixels, 8 px at density 2.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Restoring to this count keeps the clip off later drawing on the shared canvas.
        val save = canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
