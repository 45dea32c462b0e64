/*
 * The size set at construction is the ceiling. Each layout pass re-measures the text, and so does
 * each text change once the view has a width. The size is lowered 1px at a time until the text
 * fits or the size reaches the minimum.
 */
package gs.template.util.widget

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import kotlin.jvm.JvmOverloads

/**
 * A one-line text that shrinks its text size (down to 8sp) until the text fits the width.
 */
class AutoResizeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TextView(context, attrs, defStyleAttr) {

    /**
     * Captured once at construction, so the smaller sizes that fitText sets later never lower the
     * ceiling.
     */
    private val maxTextSize = textSize
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)

    init {
        setSingleLine()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fitText(right - left - compoundPaddingLeft - compoundPaddingRight)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (width > 0) {
            fitText(width - compoundPaddingLeft - compoundPaddingRight)
        }
    }

    private fun fitText(available: Int) {
        if (available <= 0) return
        val text = text?.toString() ?: return
        var size = maxTextSize
        val measurePaint = TextPaint(paint)
        measurePaint.textSize = size
        // Example: starting at 40px with 300px available, a text 330px wide shrinks until it
        // measures 300 or less. The loop stops once the size is at or below the minimum, even if
        // the text still overflows.
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            size -= 1f
            measurePaint.textSize = size
        }
        if (size != textSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }
}
