/*
 * Draws a circular record button: a filled dot inside a ring when idle, and, while recording, a
 * gray ring with a progress arc and an optional countdown. The recording and recordFinish setters
 * drive the state. Finishing clears recording, fills the progress and calls the onRecordFinished
 * hook. Each change of recording resets progress to zero and calls onRecordingStateChanged. Taps
 * reach pressListener.onClick only when the button is neither recording nor finished, and onPause
 * reports onCancel for a recording that has not finished.
 */
package gs.template.edit.videoeditor.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.app.ActivityCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import gs.template.edit.R
import gs.template.util.DensityUtils
import java.util.Locale

open class EffectRecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The view size is cached by onSizeChanged and read in onDraw, so it stays zero until the
     * first layout.
     */
    protected var width = 0.0f
    protected var height = 0.0f

    protected val outerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    protected val outerGrayPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    protected val innerCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    protected val drawRect = RectF()

    var pressListener: IRecordPressListener? = null

    /**
     * This is the stroke width of both rings, and onDraw also uses it to inset the arc rectangle.
     */
    protected val outerWidth = DensityUtils.dip2px(4.0f).toFloat()

    /**
     * This is the inset of the inner dot from the view edge: the dot radius is width/2 minus this
     * value.
     */
    protected val radius = DensityUtils.dip2px(11.0f).toFloat()

    var recording = false
        set(recording) {
            // Assigning the same value does nothing, so repeated sets neither reset progress nor
            // fire the hook again.
            if (field != recording) {
                field = recording
                // The reset runs on both start and stop, so the recordFinish setter must clear
                // recording before completeProgress sets progress to 1, or progress would end at
                // 0.
                progress = 0.0f
                onRecordingStateChanged()
                invalidate()
            }
        }

    var recordFinish = false
        set(value) {
            field = value
            // Setting false only redraws, but every assignment of true runs the finish sequence
            // and onRecordFinished again.
            if (value) {
                recording = false
                completeProgress()
                onRecordFinished()
            }
            invalidate()
        }

    protected val textBounds = Rect()

    /**
     * The countdown divides this by 1000. With max 1000 and progress 0.4, the text is (1 - 0.4) *
     * 1000 / 1000 = "0.6".
     */
    var max = 1000f
    var progress = 0f
        set(progress) {
            field = progress
            invalidate()
        }

    var takeVideo = true

    // 为 true 时不响应触摸事件
    var isCameraComponent: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    // 控制圆点隐藏和显示
    var drawInner: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    init {
        outerCirclePaint.color = ActivityCompat.getColor(context, R.color.btn_color)
        outerCirclePaint.style = Paint.Style.STROKE
        outerCirclePaint.strokeWidth = outerWidth

        outerGrayPaint.color = Color.parseColor("#33ffffff")
        outerGrayPaint.style = Paint.Style.STROKE
        outerGrayPaint.strokeWidth = outerWidth

        innerCirclePaint.color = ActivityCompat.getColor(context, R.color.btn_color)
        innerCirclePaint.style = Paint.Style.FILL

        textPaint.color = Color.WHITE
        textPaint.textSize = DensityUtils.dip2px(24.0f).toFloat()

        setOnClickListener {
            if (!recording && !recordFinish) {
                pressListener?.onClick()
            }
        }
    }

    /**
     * Returning false drops the whole gesture, so the click listener set in init cannot fire
     * either.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (isCameraComponent) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }

    open fun onRecordingStateChanged() {
    }

    open fun onRecordFinished() {
    }

    /**
     * This only acts mid-recording: it fills the progress, and it notifies onCancel unless the
     * recording already finished. The recording flag itself stays true.
     */
    fun onPause() {
        if (recording) {
            completeProgress()
            if (!recordFinish) {
                pressListener?.onCancel()
            }
        }
    }

    private fun completeProgress() {
        progress = 1.0f
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.save()

        if (recording) {
            // The arc path is inset by the stroke width on every side so the stroke is not clipped
            // at the view bounds.
            drawRect.set(0 + outerWidth, 0 + outerWidth, width - outerWidth, height - outerWidth)
            // The progress fraction maps to degrees, and the arc starts at -90, which is 12
            // o'clock. A progress of 0.25 sweeps a quarter ring.
            val progressAngle = progress * 360
            // 外部灰色圆环
            canvas?.drawArc(drawRect, 0.0f, 360.0f, false, outerGrayPaint)
            // 进度条
            canvas?.drawArc(drawRect, -90.0f, progressAngle, false, outerCirclePaint)
            if (takeVideo) {
                var formatText = String.format(Locale.US, "%.1f", (1.0f - progress) * max / 1000.0f)
                // Rounding near the end yields "0.0", which is shown as 0.1 so the countdown never
                // reads zero while recording.
                if (formatText == "0.0") {
                    formatText = "0.1"
                }
                textPaint.getTextBounds(formatText, 0, formatText.length, textBounds)
                val fontMetrics = textPaint.fontMetricsInt
                // This centers the text vertically by placing the middle of the font's top..bottom
                // span at height/2. Top is negative, so subtracting it moves the baseline down.
                val baseline = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top
                //文字
                canvas?.drawText(
                    formatText,
                    (width / 2 - textBounds.width() / 2),
                    baseline.toFloat(),
                    textPaint
                )
            }
        } else {
            // 绘制外部圆
            canvas?.drawCircle(width / 2, height / 2, width * 1.0F / 2 - outerWidth, outerCirclePaint)

            if (drawInner) {
                // 绘制内部圆
                canvas?.drawCircle(width / 2, height / 2, width * 1.0F / 2 - radius, innerCirclePaint)
            }
        }

        canvas?.restore()
    }

    /**
     * 录制按钮回调
     */
    interface IRecordPressListener {
        fun onCancel()
        fun onClick()
    }

    /**
     * 修改文字颜色
     */
    fun setTextColor(color: Int) {
        // The color does not invalidate the view, so it shows on the next draw.
        textPaint.color = color
    }
}
