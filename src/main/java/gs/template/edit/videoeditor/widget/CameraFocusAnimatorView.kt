package gs.template.edit.videoeditor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The ring shown where the user tapped to focus the camera: it shrinks onto the spot and fades out.
 */
class CameraFocusAnimatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3f
    }

    fun startFocusAnimation() {
        animate().cancel()
        visibility = VISIBLE
        alpha = 1f
        scaleX = 1.4f
        scaleY = 1.4f
        animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(300).withEndAction {
            animate().alpha(0f).setStartDelay(500).setDuration(200).withEndAction { visibility = INVISIBLE }.start()
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = Math.min(width, height) / 2f - paint.strokeWidth
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
    }
}
