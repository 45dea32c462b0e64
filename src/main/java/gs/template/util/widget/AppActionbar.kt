/*
 * Builds its whole layout in code: a 48dp-high horizontal row holds three slot containers, and a
 * line is laid along the bottom edge over the row. The setters clear a slot before filling it, so
 * each slot holds one content view at a time. Click listeners go on the slot containers, not on
 * the inner views, so the whole slot area is the touch target.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.JvmOverloads

/**
 * The app's title bar: a back area on the left, the title in the middle, an action area on the
 * right (a text button or any view), and a thin line at the bottom.
 */
class AppActionbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Public so callers can fill the slots directly; setLeftIcon empties the left slot, and
     * setRight1Text and setRightLayout empty the right one before adding.
     */
    val leftLayout: ViewGroup = FrameLayout(context)
    val titleLayout: ViewGroup = FrameLayout(context)
    val right1Layout: ViewGroup = FrameLayout(context)
    private val bottomLine = View(context)

    init {
        val dp = resources.displayMetrics.density
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        // The left slot is fixed at 48dp and the title takes the rest through width 0 with weight
        // 1. The right slot wraps its content but never goes below 48dp, so the title slot sits
        // centred in the bar only while the right slot stays at that minimum.
        row.addView(leftLayout, LinearLayout.LayoutParams((48 * dp).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))
        row.addView(titleLayout, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        right1Layout.minimumWidth = (48 * dp).toInt()
        row.addView(right1Layout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * dp).toInt()))
        bottomLine.setBackgroundColor(Color.parseColor("#FFE0E0E0"))
        // The line is one dp truncated to whole pixels but never under 1px, e.g. density 0.75
        // gives 0 and is raised to 1. It is added after the row, so it draws over the row's bottom
        // edge.
        addView(bottomLine, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp.toInt()), Gravity.BOTTOM))
    }

    fun showBottomLine(show: Boolean) {
        bottomLine.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setLeftIcon(@DrawableRes iconRes: Int, listener: View.OnClickListener) {
        leftLayout.removeAllViews()
        val icon = ImageView(context)
        icon.setImageResource(iconRes)
        icon.scaleType = ImageView.ScaleType.CENTER
        leftLayout.addView(icon, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        leftLayout.setOnClickListener(listener)
    }

    /**
     * A text button in the right area (replacing what was there).
     */
    fun setRight1Text(text: String, listener: View.OnClickListener) {
        right1Layout.removeAllViews()
        val textView = TextView(context)
        textView.text = text
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val pad = (12 * resources.displayMetrics.density).toInt()
        textView.setPadding(pad, 0, pad, 0)
        right1Layout.addView(textView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        right1Layout.setOnClickListener(listener)
    }

    fun setRight1Visibility(visibility: Int) {
        right1Layout.visibility = visibility
    }

    fun setTitleVisibility(visibility: Int) {
        titleLayout.visibility = visibility
    }

    /**
     * Puts the view in the right area, in place of what was there.
     */
    fun setRightLayout(view: View) {
        right1Layout.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        // A view that already has a parent is detached first, because addView throws for a view
        // that still has one.
        right1Layout.addView(view, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL))
    }
}
