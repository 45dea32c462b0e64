/*
 * Draws a circle centred in the view with a linear gradient whose axis follows the chosen
 * direction. Each setter stores its value and invalidates, so the next onDraw rebuilds the shader
 * from the current state.
 */
package gs.video.proxy.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A filled circle as large as the view, shaded from a start colour to an end colour.
 */
class CircleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class GradientDirection { TOP_TO_BOTTOM, BOTTOM_TO_TOP, LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var direction = GradientDirection.TOP_TO_BOTTOM
    /**
     * Both colours start at 0, fully transparent, so nothing shows until they are set.
     */
    private var colorStart = 0
    private var colorEnd = 0

    fun setCircleColorDirection(direction: GradientDirection) {
        this.direction = direction
        invalidate()
    }

    fun setCircleColorStart(color: Int) {
        colorStart = color
        invalidate()
    }

    fun setCircleColorEnd(color: Int) {
        colorEnd = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The shader is rebuilt on every draw from the current size, so it follows resizes.
        paint.shader = when (direction) {
            GradientDirection.TOP_TO_BOTTOM -> LinearGradient(0f, 0f, 0f, h, colorStart, colorEnd, Shader.TileMode.CLAMP)
            GradientDirection.BOTTOM_TO_TOP -> LinearGradient(0f, h, 0f, 0f, colorStart, colorEnd, Shader.TileMode.CLAMP)
            GradientDirection.LEFT_TO_RIGHT -> LinearGradient(0f, 0f, w, 0f, colorStart, colorEnd, Shader.TileMode.CLAMP)
            GradientDirection.RIGHT_TO_LEFT -> LinearGradient(w, 0f, 0f, 0f, colorStart, colorEnd, Shader.TileMode.CLAMP)
        }
        // The radius is half the shorter side: a 200×100 view gets a circle of radius 50 at (100,
        // 50), and TOP_TO_BOTTOM shades it from y 0 to y 100.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint)
    }
}
