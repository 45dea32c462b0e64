/*
 * Draws a white speech-bubble tip: a bar with half-circle ends, a downward tail at the bottom
 * centre, and the tip text centred in the bar. The bar is always 2*radius tall, and any extra view
 * height becomes the tail. Changing the text triggers a new measure and redraw.
 */
package gs.template.edit.videoeditor.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import gs.template.edit.R
import gs.template.util.DensityUtils

class RecordTips @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val radius = DensityUtils.dip2px(17f).toFloat()
    private val shadePaint = Paint()

    private val textPaint: Paint = Paint()
    private val textRect: Rect = Rect()
    var text: String? = null
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    private val arcRect: RectF = RectF()
    private val path = Path()

    init {
        shadePaint.isAntiAlias = true
        shadePaint.color = Color.WHITE

        textPaint.isAntiAlias = true
        textPaint.color = Color.parseColor("#1C1C1C")
        textPaint.textSize = DensityUtils.dip2px(13f).toFloat()

        text = context.getString(R.string.shoot_tips)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Other mode combinations keep the size from super.onMeasure. For example, text 100 px
        // wide with a radius of 17 px gives a width of 134 px.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY) {
            textPaint.getTextBounds(text, 0, text?.length ?: 0, textRect)
            setMeasuredDimension((radius * 2 + textRect.right - textRect.left).toInt(), heightSize)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        arcRect.set(0f, 0f, radius * 2f, radius * 2f)
        canvas?.drawArc(arcRect, 90f, 180f, true, shadePaint)

        arcRect.set(width - radius * 2f, 0f, width.toFloat(), radius * 2f)
        canvas?.drawArc(arcRect, -90f, 180f, true, shadePaint)

        path.reset()
        path.moveTo(radius, 0f)
        path.lineTo(width - radius, 0f)
        path.lineTo(width - radius, radius * 2f)
        // The tail's half-width equals its height (height - 2*radius), so its sides slope at 45
        // degrees. For example, a view 10 px taller than the bar gets a tail 10 px tall and 20 px
        // wide at its base.
        path.lineTo((width / 2 + (height - radius * 2f)), radius * 2f)
        path.lineTo(width / 2f, height.toFloat())
        path.lineTo(width / 2 - (height - radius * 2f), radius * 2f)
        path.lineTo(radius, radius * 2f)

        // The path is left open, and filling closes it back to its start point.
        canvas?.drawPath(path, shadePaint)

        textRect.set(0, width, 0, radius.toInt() * 2)
        textPaint.getTextBounds(text, 0, text?.length ?: 0, textRect)
        val fontMetricsInt = textPaint.fontMetricsInt
        // Centres the text vertically within the bar's 2*radius height, not the whole view height.
        // It uses the font's top and bottom, where top is negative.
        val baseline = (radius.toInt() * 2 - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top
        // The start x is chosen so that the measured text bounds are centred on the view width.
        canvas?.drawText(text, width / 2f - textRect.width() / 2f, baseline.toFloat(), textPaint)
    }
}
