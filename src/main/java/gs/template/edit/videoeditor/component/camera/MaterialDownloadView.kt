/*
 * A spinning download indicator: it shows a fixed progress image and turns it one full circle
 * every 1.5 seconds, over and over, from startAnim until stopAnim hides it.
 */
package gs.template.edit.videoeditor.component.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import gs.template.edit.R
import gs.template.util.log.MLog
import kotlin.jvm.JvmOverloads

class MaterialDownloadView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Runs to just under 360 so the last frame of one turn and the first frame of the next do not
     * land on the same angle.
     */
    private val anim: ValueAnimator = ObjectAnimator.ofFloat(0f, 359.9f)

    init {
        setImageResource(R.drawable.material_download_progress)
        anim.interpolator = LinearInterpolator()
        anim.duration = 1500
        anim.repeatCount = ValueAnimator.INFINITE
    }

    fun startAnim() {
        visibility = VISIBLE
        // Calling this while it already spins does nothing, so it never restarts or stacks
        // listeners.
        if (!anim.isRunning) {
            anim.setTarget(this)
            anim.removeAllUpdateListeners()
            // The animator is built from values alone, with no property name, so this listener is
            // what actually rotates the view.
            anim.addUpdateListener { animation ->
                val rotation = animation?.animatedValue as Float
                this@MaterialDownloadView.rotation = rotation
                MLog.w(TAG, "rotation = ${this@MaterialDownloadView.rotation}")
            }
            anim.start()
        }
    }

    fun stopAnim() {
        if (anim.isRunning) {
            // Cancelling leaves the last angle on the view; the next start begins again from 0.
            anim.cancel()
            anim.removeAllUpdateListeners()
        }
        // INVISIBLE rather than GONE, so the view keeps its layout space.
        visibility = INVISIBLE
    }

    companion object {
        const val TAG = "MaterialDownloadView"
    }
}
