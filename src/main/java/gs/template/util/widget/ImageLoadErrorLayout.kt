/*
 * Builds a single centred grey 14sp text from a string resource in code. The retry listener is
 * just the layout's own click listener, so a tap anywhere in its bounds triggers it, and
 * setOnRetryListener replaces any earlier click listener.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import gs.template.util.R
import kotlin.jvm.JvmOverloads

/**
 * Shown where an image failed to load: a message; a tap asks to load again.
 */
class ImageLoadErrorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        val text = TextView(context)
        text.setText(R.string.util_load_fail_retry)
        text.setTextColor(Color.parseColor("#FF888888"))
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        text.gravity = Gravity.CENTER
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setOnRetryListener(listener: View.OnClickListener) {
        setOnClickListener(listener)
    }
}
