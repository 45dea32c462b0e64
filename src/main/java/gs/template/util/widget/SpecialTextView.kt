/*
 * TextView whose typeface is loaded from an asset file named by the fontFamily attribute,
 * defaulting to "Roboto-Medium.ttf", and styled bold or normal by the bold attribute. Each
 * instance loads the font from assets once, during construction; createFromAsset throws if the
 * named asset is missing.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import gs.template.util.R
import kotlin.jvm.JvmOverloads

open class SpecialTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private val fontFamily: String

    init {
        // With null attrs the lookups below return their defaults.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SpecialTextView, 0, 0)
        fontFamily = typedArray.getString(R.styleable.SpecialTextView_fontFamily) ?: "Roboto-Medium.ttf"
        val bold = typedArray.getBoolean(R.styleable.SpecialTextView_bold, false)

        val typeface = Typeface.createFromAsset(context.assets, fontFamily)
        val typefaceWithStyle = Typeface.create(typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)

        typedArray.recycle()

        setTypeface(typefaceWithStyle)
    }
}
