/*
 * Passes touch gestures on a video surface to a single listener. Single and double taps are
 * forwarded unchanged, and pinches are turned into a zoom factor clamped to 0..1. The factor
 * carries over from one pinch to the next until resetZoom sets it back to 0.
 */
package gs.template.edit.videoeditor.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

import com.ycloud.api.videorecord.VideoSurfaceView

import gs.template.util.log.MLog

/**
 * 支持手势操作的 VideoSurfaceView
 */
class ScaleVideoSurfaceView(context: Context?, attrs: AttributeSet?) : VideoSurfaceView(context, attrs) {

    companion object {
        const val TAG = "ScaleVideoSurfaceView"
    }

    private var factor = 0f // 缩放比例，0 为原始大小。

    fun resetZoom() {
        // This does not call the listener, so the caller must apply the reset zoom itself.
        factor = 0f
    }

    var videoViewListener: IVideoViewGestureListener? = null

    private val gestureDetector = GestureDetector(getContext(), object : GestureDetector.SimpleOnGestureListener() {
        /******** 单击 */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            videoViewListener?.onSingleTapConfirmed(e)
            // The tap is consumed even when no listener is set.
            return true
        }

        /******** 双击 */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            videoViewListener?.onDoubleTap(e)
            return true
        }
    })

    interface IVideoViewGestureListener {
        /******** 单击 */
        fun onSingleTapConfirmed(e: MotionEvent?)

        /******** 双击 */
        fun onDoubleTap(e: MotionEvent?)

        fun onScale(factor: Float)
    }

    private val scaleGestureDetector = ScaleGestureDetector(getContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        // Returning true accepts the pinch, so onScale calls follow.
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            MLog.info(TAG, "focusX = ${detector.focusX}")
            MLog.info(TAG, "focusY = ${detector.focusY}")
            MLog.info(TAG, "scale = ${detector.scaleFactor}")

            // Each step adds half of the span ratio's change. A scaleFactor of 1.2 adds 0.1 and
            // 0.8 subtracts 0.1, and the result is then clamped below.
            factor += 0.5f * (detector.scaleFactor - 1)
            if (factor < 0) {
                factor = 0f
            }
            if (factor > 1f) {
                factor = 1f
            }
            // The listener receives the clamped value on every pinch step, even when it is
            // unchanged at a bound.
            videoViewListener?.onScale(factor)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    })

    /**
     * Every event goes to both detectors, pinch detection first. Returning true keeps this view
     * receiving the rest of each gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

}
