package gs.video.proxy.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * The buy button of the subscription page. It gently pulses while the page is in front (between
 * onResume and onPause) to draw the eye.
 */
class PurchaseButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private val pulse: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.06f, 1f),
        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.06f, 1f)).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
    }

    fun onResume() {
        if (!pulse.isStarted) {
            pulse.start()
        }
    }

    fun onPause() {
        pulse.cancel()
        scaleX = 1f
        scaleY = 1f
    }

    override fun onDetachedFromWindow() {
        onPause()
        super.onDetachedFromWindow()
    }
}
