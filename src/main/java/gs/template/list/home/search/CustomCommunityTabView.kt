package gs.template.list.home.search

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** A tab of the search page: its title and a red dot. */
class CustomCommunityTabView(context: Context) : LinearLayout(context) {
    private val titleView = TextView(context).apply { gravity = Gravity.CENTER }
    private val redDot = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(titleView)
        val size = (resources.displayMetrics.density * 6).toInt()
        addView(redDot, LayoutParams(size, size).apply { gravity = Gravity.TOP })
    }

    fun setTitleText(text: String?) {
        titleView.text = text
    }

    fun setTitleTextColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setTitleTextBold(bold: Boolean) {
        titleView.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    fun setRedDotVisible(visibility: Int) {
        redDot.visibility = visibility
    }
}
