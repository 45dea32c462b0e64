package gs.template.util.loadingView

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over a dimmed screen, laid over an activity's content; it takes the touches while shown.
 */
class BiuLoadingView(context: Context) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.parseColor("#66000000"))
        isClickable = true
        val size = (40 * resources.displayMetrics.density).toInt()
        addView(ProgressBar(context), LayoutParams(size, size, Gravity.CENTER))
        visibility = View.GONE
    }

    /**
     * Lays the view over the activity's content.
     */
    fun attachToParent(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content?.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun show() {
        visibility = View.VISIBLE
        bringToFront()
    }

    fun hide() {
        visibility = View.GONE
    }
}
