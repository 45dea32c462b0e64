package gs.template.util.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.jvm.JvmOverloads

/**
 * An image view that lets go of its image when it leaves the window, so the bitmap can be freed.
 */
class RecycleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setImageDrawable(null)
    }
}
