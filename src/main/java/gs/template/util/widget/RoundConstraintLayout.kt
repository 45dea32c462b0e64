/*
 * Clips the layout's children to a rounded rectangle. Size changes and setClipBounds rebuild one
 * shared path of four corner arcs, and dispatchDraw clips the canvas to that path while the
 * children draw. The first exception from clipPath clears support, and from then on the path is no
 * longer rebuilt and children draw unclipped. Whether to crop and the radius come from XML
 * attributes; the radius defaults to 24 px.
 */
package gs.template.util.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.support.constraint.ConstraintLayout
import gs.template.util.R
import kotlin.jvm.JvmOverloads

class RoundConstraintLayout @JvmOverloads constructor(
        val mContext: Context,
        val attributeSet: AttributeSet? = null,
        val defStyleAttr: Int = 0
) : ConstraintLayout(mContext, attributeSet, defStyleAttr) {

    /**
     * Reports nested scrolling as enabled whatever setNestedScrollingEnabled was given.
     */
    override fun isNestedScrollingEnabled(): Boolean {
        return true
    }

    private val cornerPath: Path = Path()
    private val rectF: RectF = RectF()
    private var enableCrop: Boolean = true
    private var radius: Int = 24
    // Cleared once clipping to a path fails on this device
    private var support = true

    init {
        if (attributeSet != null) {
            val typedArray = mContext.obtainStyledAttributes(attributeSet, R.styleable.RoundConstraintLayout)
            enableCrop = typedArray.getBoolean(R.styleable.RoundConstraintLayout_enableCrop, true)
            radius = typedArray.getDimensionPixelSize(R.styleable.RoundConstraintLayout_layout_radius, 24)
            typedArray.recycle()
        }
    }

    private fun updateCornerParam(left: Int, top: Int, width: Int, height: Int) {
        if (!support) {
            return
        }

        // Each corner arc is inscribed in a square of this side, e.g. radius 24 gives 48x48
        // squares.
        val diameter = (radius * 2).toFloat()

        cornerPath.rewind()
        rectF.set(left.toFloat(), top.toFloat(), left + diameter, top + diameter)
        cornerPath.moveTo(left.toFloat(), top.toFloat())
        // Starting at 180 degrees and sweeping 90 runs from the left edge to the top edge of the
        // top-left square; later arcTo calls join with straight lines, forming the sides.
        cornerPath.arcTo(rectF, 180f, 90f)

        // offsetTo keeps the square's size, e.g. width 200 and diameter 48 put its left edge at
        // 152.
        rectF.offsetTo(left + width - diameter, top.toFloat())
        cornerPath.arcTo(rectF, 270f, 90f)

        rectF.offsetTo(left + width - diameter, top + height - diameter)
        cornerPath.arcTo(rectF, 0f, 90f)

        rectF.offsetTo(left.toFloat(), top + height - diameter)
        cornerPath.arcTo(rectF, 90f, 90f)

        cornerPath.close()
    }

    private fun clipCanvas(canvas: Canvas) {
        if (support) {
            try {
                canvas.clipPath(cornerPath)
            } catch (e: Exception) {
                e.printStackTrace()
                // Once false, dispatchDraw takes the plain branch for this instance from then on.
                support = false
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (support && enableCrop && radius > 0) {
            // save and restore limit the clip to the children's drawing.
            canvas.save()
            clipCanvas(canvas)
            super.dispatchDraw(canvas)
            canvas.restore()
        } else {
            super.dispatchDraw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path uses view-local coordinates, starting at 0,0.
        updateCornerParam(0, 0, w, h)
    }

    override fun setClipBounds(rect: Rect) {
        // The path is rebuilt from the new bounds before the platform stores them.
        updateCornerParam(rect.left, rect.top, rect.width(), rect.height())
        super.setClipBounds(rect)
    }

    fun setEnableCrop(enableCrop: Boolean) {
        if (this.enableCrop == enableCrop) {
            return
        }
        this.enableCrop = enableCrop
        // Redraws only on a real change; an unchanged value returns early.
        invalidate()
    }
}
