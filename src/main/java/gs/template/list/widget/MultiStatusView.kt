package gs.template.list.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import gs.template.list.R

/**
 * A status page over a list: status 0 shows the empty image and text, status 2 the error image and text (by default
 * "loading failed, tap to retry"); a tap anywhere goes to the outer click listener (the callers retry).
 */
class MultiStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val imageView = ImageView(context)
    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(0xFF666666.toInt())
    }
    private var emptyImage: Drawable? = null
    private var errorImage: Drawable? = null
    private var emptyText: String? = ""
    private var errorText: String? = context.getString(R.string.cui_msv_load_failed_and_retry)

    var status: Int = STATUS_EMPTY
        set(value) {
            field = value
            show()
        }

    init {
        val box = LinearLayout(context)
        box.orientation = LinearLayout.VERTICAL
        box.gravity = Gravity.CENTER_HORIZONTAL
        box.addView(imageView)
        box.addView(textView)
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        show()
    }

    fun setErrorImage(resId: Int) = setErrorImage(ContextCompat.getDrawable(context, resId))

    fun setErrorImage(drawable: Drawable?) {
        errorImage = drawable
        show()
    }

    fun setErrorText(text: String?) {
        errorText = text
        show()
    }

    fun setEmptyImage(drawable: Drawable?) {
        emptyImage = drawable
        show()
    }

    fun setEmptyText(text: String?) {
        emptyText = text
        show()
    }

    fun setOuterOnClickListener(listener: View.OnClickListener?) {
        setOnClickListener(listener)
    }

    /** Drops the images and the click listener. */
    fun release() {
        emptyImage = null
        errorImage = null
        setOnClickListener(null)
        show()
    }

    private fun show() {
        val image = when (status) {
            STATUS_ERROR -> errorImage
            STATUS_EMPTY -> emptyImage
            else -> null
        }
        val text = when (status) {
            STATUS_ERROR -> errorText
            STATUS_EMPTY -> emptyText
            else -> null
        }
        imageView.setImageDrawable(image)
        imageView.visibility = if (image == null) View.GONE else View.VISIBLE
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        const val STATUS_EMPTY = 0
        const val STATUS_ERROR = 2
    }
}
