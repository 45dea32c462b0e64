package gs.template.util.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import kotlin.jvm.JvmOverloads

/**
 * The app's image view in data-bound layouts.
 */
open class YYImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr)
