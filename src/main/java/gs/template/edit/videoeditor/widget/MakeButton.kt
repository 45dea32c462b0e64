/*
 * A compound button view whose three child views all send the same justMake callback when clicked.
 * Setting status always hides the pro views and shows the plain make button, whatever value is
 * given.
 */
package gs.template.edit.videoeditor.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import gs.template.edit.R
import gs.template.edit.videoeditor.pojo.MakeButtonStatus

@Suppress("unused")
class MakeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * The setter ignores the value, so every status, null included, gives the same layout.
     */
    var status: MakeButtonStatus? = null
        set(value) {
            field = value
            findViewById<LinearLayout>(R.id.pro_layout)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.pro_make)?.visibility = View.GONE
            findViewById<Button>(R.id.make)?.visibility = View.VISIBLE
        }

    var listener: IMakeClickListener? = null

    init {
        // attachToRoot true makes the inflated views children of this FrameLayout, which the
        // findViewById calls rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_make_button, this, true)
        findViewById<LinearLayout>(R.id.pro_layout)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.pro_make)?.setOnClickListener(this)
        findViewById<Button>(R.id.make)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The clicked view is not inspected, so all three targets act alike.
        listener?.justMake()
    }

    interface IMakeClickListener {
        fun justMake()
    }
}
