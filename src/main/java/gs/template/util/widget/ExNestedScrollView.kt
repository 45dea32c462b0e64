package gs.template.util.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import kotlin.jvm.JvmOverloads

/**
 * The scroll view of the template editor page.
 */
class ExNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NestedScrollView(context, attrs, defStyleAttr)
