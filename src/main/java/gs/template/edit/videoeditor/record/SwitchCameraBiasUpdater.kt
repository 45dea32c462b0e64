/*
 * Recomputes the switch-camera icon's vertical and horizontal constraint biases from the preview
 * and layout aspect ratios, then reapplies its params. It needs a measured layout, because zero
 * sizes make the float ratios NaN or infinite.
 */
package gs.template.edit.videoeditor.record

import android.support.constraint.ConstraintLayout
import android.widget.ImageView

import gs.template.edit.R

class SwitchCameraBiasUpdater(
        private val layout: ConstraintLayout,
        private val fragment: EffectRecordFragment
) : Runnable {
    override fun run() {
        val aspectRatio = fragment.preViewWidth.toFloat() / fragment.preViewHeight
        val currentAspectRatio = layout.width.toFloat() / layout.height

        val topBias: Float
        val endBias: Float

        // For a wider layout the top bias is 0: a 1000x500 layout with a 1:1 preview gives height
        // 500 and end bias 1 - 500/1000/2 = 0.75.
        if (currentAspectRatio > aspectRatio) {
            val height = (layout.width * (aspectRatio / currentAspectRatio)).toInt()
            topBias = 0.toFloat()
            endBias = 1 - (layout.width - height).toFloat() / layout.width / 2.0f
        } else {
            // Otherwise the end bias is 1: a 500x1000 layout with a 1:1 preview gives width 500
            // and top bias 0.25.
            val width = (layout.height * (currentAspectRatio / aspectRatio)).toInt()
            topBias = (layout.height - width).toFloat() / layout.height / 2.0f
            endBias = 1.toFloat()
        }

        val params = layout.findViewById<ImageView>(R.id.effect_record_switch_camera)?.layoutParams as? ConstraintLayout.LayoutParams
        params?.apply {
            this.verticalBias = topBias
            this.horizontalBias = endBias
        }
        // Reassigning the params makes the view request a new layout so the biases take effect.
        layout.findViewById<ImageView>(R.id.effect_record_switch_camera)?.layoutParams = params
    }
}
