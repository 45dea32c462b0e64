/*
 * Draws nothing until setSrcRatio gets a positive ratio. setSrcRatio stores the ratio and
 * invalidates, and each onDraw recomputes the rectangle from the view's current size.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads

/**
 * A translucent rounded panel with the aspect ratio (width / height) of the media shown over it,
 * as large as fits and centred.
 */
class TranslucentRoundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val rect = RectF()
    private val radius = 8 * resources.displayMetrics.density
    private var srcRatio = 0f

    fun setSrcRatio(ratio: Float) {
        srcRatio = ratio
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (srcRatio <= 0f || width == 0 || height == 0) return
        var w = width.toFloat()
        // Fits the width first and falls back to the height when the result is too tall. Example:
        // a 400x300 view with ratio 1 first gives 400 high, which is too tall, so the panel
        // becomes 300x300 with 50px margins left and right.
        var h = w / srcRatio
        if (h > height) {
            h = height.toFloat()
            w = h * srcRatio
        }
        rect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
