/*
 * A TextView that can trim its text to a width budget and centre a left drawable together with the
 * text. After each measure it cuts the text at the index from getTextCharIndex, where characters
 * from U+4E00 to U+9FBF cost two units and all others cost one. When drawing, it shifts the canvas
 * so the drawable, padding and text sit centred.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import gs.template.util.R
import tv.athena.klog.api.Logger

class CenterDrawableTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0): TextView(context, attributeSet, defStyleAttr) {

    /**
     * Unit budget from the limitChar attribute; -1 turns trimming off.
     */
    var charLimit = -1
    
    init {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.CenterDrawableTextView)
        charLimit = array.getInteger(R.styleable.CenterDrawableTextView_limitChar, -1)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        Logger.d("CenterDrawableTextView", "onMeasure")

        // Trims only when a limit is set and the text is non-empty; setText runs even when nothing
        // was cut.
        var text = if (charLimit > -1 && this.text.isNotEmpty() && getTextCharIndex() >= 0) {
            text.subSequence(0, getTextCharIndex() + 1)
        } else {
            text
        }
        setText(text)
    }

    override fun onDraw(canvas: Canvas?) {
        val dw = compoundDrawables[0]
        if (dw != null) {
            val dwidth = dw.bounds.width()
            val padding = compoundDrawablePadding
            val txtWidth = paint.measureText(text.toString().trim())
            val bodyWidth = dwidth + padding + txtWidth + paddingLeft + paddingRight
            Logger.d("CenterDrawableTextView", "leftDrawableWidth: $dwidth, drawablePadding: $padding, textWidth: $txtWidth, paddingLeft: $paddingLeft, paddingRight: $paddingRight, bodyWidth: ${bodyWidth}, width: $width")
            canvas?.save()
            // Example: with width 300 and bodyWidth 200, drawing shifts 50 pixels right; a body
            // wider than the view gives a negative shift.
            canvas?.translate((width - bodyWidth) / 2, 0f)
        }
        super.onDraw(canvas)
        if (dw != null) {
            canvas?.restore()
        }
    }

    /**
     * Returns the last index that fits within charLimit. With a limit of 5 and text made of two
     * one-unit characters followed by two two-unit ones, the count runs 1, 2, 4, 6, so it returns
     * 2 and three characters stay. The first character is always kept.
     */
    fun getTextCharIndex(): Int {
        if (this.text.isEmpty()) {
            return 0
        }

        var count = 0
        for (index in 0..this.text.length - 1) {
            val c = text[index]
            if ('\u4E00' <= c && '\u9FBF' >= c) {
                count += 2
            } else {
                count += 1
            }
            if (count > charLimit && index != 0) {
                return index -1
            } else if (count == charLimit) {
                return index
            }
        }
        return text.length - 1
    }

    /**
     * Counts characters with code 0x80 or above in indexes 0 through limtIndex inclusive;
     * limtIndex must be below the text length.
     */
    fun getZhCharCount(limtIndex: Int): Int {
        if (this.text.isEmpty()) {
            return 0
        }
        var count = 0
        if (limtIndex >= 0) {
            for (index in 0..limtIndex) {
                val c = text.get(index)
                if (c.toInt() >= 0x80) {
                    count ++
                }
            }
        }

        return count;
    }

    /**
     * Same walk as getZhCharCount, but counts only characters in the two-unit range.
     */
    fun getZhCharCountByCode(limtIndex: Int): Int {
        if (this.text.isEmpty()) {
            return 0
        }
        var count = 0
        if (limtIndex >= 0) {
            for (index in 0..limtIndex) {
                val c = text.get(index)
                if ('\u4E00' <= c && '\u9FBF' >= c) {
                    count += 1
                }
            }
        }

        return count;
    }
}
