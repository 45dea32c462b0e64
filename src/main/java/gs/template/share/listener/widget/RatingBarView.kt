/*
 * Draws five stars and sets the rating from where a touch is lifted. The view's width is split
 * into five equal cells, and the cell under the finger gives the rating. onDraw fills the stars
 * below the rating and grays the rest, reusing one Path for every star.
 */
package gs.template.share.listener.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A row of five stars. A tap on a star fills the stars up to it and reports that rating (1 to 5).
 */
class RatingBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnRatingListener {
        fun onRatingChanged(value: Any?, rating: Int)
    }

    private var listener: OnRatingListener? = null
    private var rating = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()

    init {
        isClickable = true
    }

    fun setOnRatingListener(listener: OnRatingListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the lift sets a rating, and nothing happens before layout, while the width is 0. x
        // is clamped so a lift at or past the right edge still gives 5. Example: with width 500
        // and x 250, 250 / 100 = 2.5, so the rating is 3.
        if (event.action == MotionEvent.ACTION_UP && width > 0) {
            val x = event.x.coerceIn(0f, width - 1f)
            rating = (x / (width / STAR_COUNT.toFloat())).toInt() + 1
            invalidate()
            listener?.onRatingChanged(tag, rating)
            performClick()
        }
        // Returning true for every event, including ACTION_DOWN, is what lets the view receive the
        // later ACTION_UP.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cell = width / STAR_COUNT.toFloat()
        val radius = Math.min(cell, height.toFloat()) * 0.45f
        for (i in 0 until STAR_COUNT) {
            paint.color = if (i < rating) Color.rgb(255, 193, 7) else Color.LTGRAY
            buildStar(cell * i + cell / 2, height / 2f, radius)
            canvas.drawPath(star, paint)
        }
    }

    private fun buildStar(cx: Float, cy: Float, r: Float) {
        star.reset()
        // Ten points alternate between outer radius r and inner radius 0.45r, 36 degrees apart,
        // starting at the top (-90 degrees).
        for (p in 0 until 10) {
            val radius = if (p % 2 == 0) r else r * 0.45f
            val angle = Math.PI / 5 * p - Math.PI / 2
            val x = cx + (radius * Math.cos(angle)).toFloat()
            val y = cy + (radius * Math.sin(angle)).toFloat()
            if (p == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    companion object {
        private const val STAR_COUNT = 5
    }
}
