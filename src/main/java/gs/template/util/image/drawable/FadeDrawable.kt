/*
 * Cross-fades stacked drawables: fadeInLayer and fadeToLayer set target alphas and start a timed
 * fade, and each draw moves every layer's alpha linearly from where the fade began toward its
 * target, invalidating itself until the time is up. It registers as each layer's callback, so
 * layer invalidations and scheduling pass up to its own host.
 */
package gs.template.util.image.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Draws its layers on top of each other, each with its own opacity, and fades them in or out over
 * transitionDuration ms. At first only layer 0 shows, or every layer with allLayersVisible.
 */
class FadeDrawable(private val layers: Array<Drawable?>, allLayersVisible: Boolean) : Drawable(), Drawable.Callback {

    var transitionDuration: Int = 300

    private val startAlphas = IntArray(layers.size)
    private val targetAlphas = IntArray(layers.size) { if (allLayersVisible || it == 0) 255 else 0 }
    private val alphas = targetAlphas.copyOf()
    private var startTime = 0L
    private var fading = false
    private var alpha = 255

    init {
        layers.forEach { it?.callback = this }
    }

    /**
     * Fades the layer in; the others keep their opacity.
     */
    fun fadeInLayer(index: Int) {
        targetAlphas[index] = 255
        startFade()
    }

    /**
     * Fades the layer in and every other layer out.
     */
    fun fadeToLayer(index: Int) {
        for (i in targetAlphas.indices) {
            targetAlphas[i] = if (i == index) 255 else 0
        }
        startFade()
    }

    private fun startFade() {
        // Starting from the alphas last drawn lets a fade begun mid-fade continue from what is
        // shown instead of jumping.
        alphas.copyInto(startAlphas)
        startTime = SystemClock.uptimeMillis()
        fading = true
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (fading) {
            val ratio = if (transitionDuration <= 0) 1f
            else ((SystemClock.uptimeMillis() - startTime).toFloat() / transitionDuration).coerceIn(0f, 1f)
            for (i in alphas.indices) {
                // Example: 0 toward 255, 150 ms into a 300 ms fade, ratio 0.5 gives 127; a
                // duration of 0 or less jumps straight to the targets.
                alphas[i] = (startAlphas[i] + (targetAlphas[i] - startAlphas[i]) * ratio).toInt()
            }
            fading = ratio < 1f
        }
        for (i in layers.indices) {
            val layer = layers[i] ?: continue
            if (alphas[i] > 0) {
                // Combines the layer's own opacity with this drawable's: 200 at an outer alpha of
                // 128 draws at 100.
                layer.alpha = alphas[i] * alpha / 255
                layer.draw(canvas)
            }
        }
        if (fading) {
            invalidateSelf()
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        layers.forEach { it?.bounds = bounds }
    }

    /**
     * The largest layer size; null layers count as -1, and an empty array also gives -1.
     */
    override fun getIntrinsicWidth(): Int = layers.maxOfOrNull { it?.intrinsicWidth ?: -1 } ?: -1

    override fun getIntrinsicHeight(): Int = layers.maxOfOrNull { it?.intrinsicHeight ?: -1 } ?: -1

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        layers.forEach { it?.colorFilter = colorFilter }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }
}
