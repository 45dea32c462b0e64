/*
 * Draws three coloured strokes that chase each other around a rounded-rectangle outline, with text
 * fading in and out over them, and then switches to a filled outline with finish text that fades
 * in and becomes clickable. Colours and texts are read from XML attributes in init. onSizeChanged
 * builds the outline and points pathMeasure at it. startAnimation runs four value animators in
 * parallel, and onDraw turns their shared animatiorValue fields into stroke segments. showFinish
 * sets loadFinish, which makes onDraw draw only the finish state and turns later startAnimation
 * and showFinish calls into no-ops.
 */
package gs.video.proxy.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import gs.template.util.DensityUtils
import gs.video.proxy.R
import tv.athena.klog.api.Logger

/**
 * 可以自定义边框颜色, 文字(通过xml属性配置)
 * 暂无处理的属性支持 动画时长, 重复次数
 */
class GuideButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Stays null until the first onSizeChanged, then holds half the view height so the rounded
     * ends are semicircles.
     */
    private var radius: Float? = null
    /**
     * These four hold fractions of the outline length. Value 4 is where every stroke starts, and
     * values 1 to 3 are where the three strokes end. Only animator1 calls invalidate, so the other
     * three values are picked up on the same frame.
     */
    private var animatiorValue1 = 0f
    private var animatiorValue2 = 0f
    private var animatiorValue3 = 0f
    private var animatiorValue4 = 0f
    /**
     * The 0..255 alpha for the finish fill and text, driven by the fade animator in showFinish.
     */
    private var alphaValue = 0
    /**
     * Once true it is never reset, so the view stays in the finish state.
     */
    private var loadFinish = false

    // 用于动画执行次数的统计, 用于控制是否显示text1
    private var animationCount = 0

    /**
     * Only called after showFinish has installed the click listener.
     */
    var listener: IGuideButtonClickListener? = null

    /**
     * Replaced on each startAnimation; cancelAnimation acts only on the latest set.
     */
    private var animatorSet: AnimatorSet? = null

    companion object {
        private const val TAG = "GuideButton"
    }

    /**
     * color1: 第一个边框的颜色
     * color2: 第二个边框的颜色
     * color3: 第三个边框的颜色
     */
    private var color1: Int = Color.RED
    private var color2: Int = Color.GREEN
    private var color3: Int = Color.BLUE

    /**
     * text1: 初始文字描述
     * text2: 轮播文本内容
     * finishText: 完成后显示的文本
     * finishTextColor: finish文本的颜色
     */
    private var text1: String? = ""
    private var text2: String? = ""
    private var finishText: String? = ""
    private var finishTextColor = Color.WHITE

    /**
     * After onSizeChanged this measures rectPath, while path is reused as a scratch buffer in
     * onDraw.
     */
    private val pathMeasure: PathMeasure = PathMeasure()
    private val rectPath = Path()
    private val path = Path()
    private val drawPaint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val buttonPaint: Paint = Paint()

    init {
        buttonPaint.run {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = DensityUtils.dp2px(3f).toFloat()
        }

        textPaint.run {
            isAntiAlias = true
            textSize = DensityUtils.dp2px(10f).toFloat()
            textAlign = Paint.Align.CENTER
        }

        drawPaint.run {
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
        }

        // An attribute missing from XML gives the listed default colour. A missing text gives
        // null, which onDraw skips through ?.run. The textSize set here replaces the one set
        // above.
        context.run {
            val typedArray = theme.obtainStyledAttributes(attrs, R.styleable.GuideButton, 0, 0)

            color1 = typedArray.getColor(R.styleable.GuideButton_color1, Color.RED)
            color2 = typedArray.getColor(R.styleable.GuideButton_color2, Color.GREEN)
            color3 = typedArray.getColor(R.styleable.GuideButton_color3, Color.BLUE)

            text1 = typedArray.getString(R.styleable.GuideButton_text1)
            text2 = typedArray.getString(R.styleable.GuideButton_text2)
            finishText = typedArray.getString(R.styleable.GuideButton_finishText)
            finishTextColor = typedArray.getColor(R.styleable.GuideButton_finishTextColor, Color.WHITE)
            textPaint.color = typedArray.getColor(R.styleable.GuideButton_textColor, Color.BLACK)
            drawPaint.color = typedArray.getColor(R.styleable.GuideButton_finishColor, Color.YELLOW)
            textPaint.textSize = typedArray.getDimension(R.styleable.GuideButton_textSize, DensityUtils.dp2px(10f).toFloat())

            typedArray.recycle()
        }

        // Stays unclickable until showFinish.
        isClickable = false
    }

    /**
     * Each animator runs 2000 ms with one repeat, so 4000 ms in total. The repeat bumps
     * animationCount once, switching text1 to text2, and animator1's end calls showFinish. For
     * example, at interpolated fraction 0.5 the values are 0.75, 0.6, 0.4 and 0.2, so stroke 1
     * spans 0.2 to 0.75 of the outline.
     */
    fun startAnimation() {
        if (loadFinish) {
            return
        }
        val animator1 = ValueAnimator.ofFloat(0f, 0.5f, 0.75f, 0.9f, 1f).apply {
            repeatCount = 1
            duration = 2000
            addUpdateListener {
                animatiorValue1 = it.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    animationCount++
                    Logger.w(TAG, "onAnimationRepeat")
                }

                override fun onAnimationEnd(animation: Animator?) {
                    Logger.w(TAG, "onAnimationEnd")
                    showFinish()
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }

        // At every keyframe value1 ≥ value2 ≥ value3 ≥ value4, so each stroke ends past its start.
        val animator2 = ValueAnimator.ofFloat(0f, 0.3f, 0.6f, 0.85f, 1f).apply {
            repeatCount = 1
            duration = 2000
            addUpdateListener {
                animatiorValue2 = it.animatedValue as Float
            }
        }

        val animator3 = ValueAnimator.ofFloat(0f, 0.1f, 0.4f, 0.8f, 1f).apply {
            repeatCount = 1
            duration = 2000
            addUpdateListener {
                animatiorValue3 = it.animatedValue as Float
            }
        }

        val animator4 = ValueAnimator.ofFloat(0f, 0.05f, 0.2f, 0.4f, 1f).apply {
            repeatCount = 1
            duration = 2000
            addUpdateListener {
                animatiorValue4 = it.animatedValue as Float
            }
        }

        // play().with() makes all four animators start together and share timing.
        animatorSet = AnimatorSet()
        animatorSet?.play(animator1)
            ?.with(animator2)
            ?.with(animator3)
            ?.with(animator4)
        animatorSet?.start()
    }

    /**
     * Cancelling ends animator1, and its onAnimationEnd calls showFinish, so cancelling from
     * outside also moves the view to the finish state.
     */
    fun cancelAnimation() {
        animatorSet?.pause()
        animatorSet?.cancel()
    }

    fun showFinish() {
        if (loadFinish) {
            return
        }
        isClickable = true
        setOnClickListener {
            listener?.onClick()
        }
        // Set before cancelAnimation so that the showFinish call coming back from animator1's
        // onAnimationEnd returns at the guard instead of running twice.
        loadFinish = true
        cancelAnimation()
        // Fades the finish state in over 1000 ms, redrawing on each step.
        ValueAnimator.ofInt(0, 255).apply {
            duration = 1000
            repeatCount = 0
            addUpdateListener {
                alphaValue = it.animatedValue as Int
                invalidate()
                Logger.w(TAG, "finish animation update = $alphaValue")
            }
        }.start()
        Logger.w(TAG, "load finish")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: with h = 40, w = 200 and no padding, radius is 20 and the outline length is
        // about 2·160 + 2π·20 ≈ 445.7.
        radius = h / 2f
        radius?.run {
            val rect = RectF(
                paddingStart.toFloat(),
                paddingTop.toFloat(),
                width.toFloat() - paddingEnd,
                height.toFloat() - paddingBottom
            )
            path.reset()
            path.addRoundRect(rect, this, this, Path.Direction.CW)
            pathMeasure.setPath(path, true)
            rectPath.reset()
            // Rotates the outline's starting point: it copies the part from 0.25L to L, then
            // appends 0 to 0.25L without a moveTo, so both parts join into one loop. With L ≈
            // 445.7 the first copy covers 111.4 to 445.7.
            pathMeasure.getSegment(0.25f * pathMeasure.length, 1f * pathMeasure.length, rectPath, true)
            pathMeasure.getSegment(0f, 0.25f * pathMeasure.length, rectPath, false)
            // Pointing pathMeasure at rectPath makes distance 0 in onDraw fall a quarter of the
            // way along the original path.
            pathMeasure.setPath(rectPath, true)
        }
        Logger.w(TAG, "radius = $radius")
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            // The finish state fills the whole rotated outline with drawPaint at the fading alpha.
            if (loadFinish) {
                drawPaint.alpha = alphaValue
                drawPath(rectPath, drawPaint)

                val fontMetrics = textPaint.fontMetrics
                val top = fontMetrics.top
                val bottom = fontMetrics.bottom

                // Centres the text vertically, since top is negative and bottom is positive. For
                // example, top = -11 and bottom = 3 in a 40 px view give a baseline of 20 + 5.5 -
                // 1.5 = 24.
                val baseLineY = height / 2f - top / 2f - bottom / 2f
                textPaint.alpha = alphaValue
                textPaint.color = finishTextColor
                finishText?.run {
                    drawText(this, width / 2f, baseLineY, textPaint)
                }
            } else {
                // The three strokes share the start value4 and are drawn longest first, so the
                // shorter color2 and color3 strokes sit on top near the start.
                path.reset()
                pathMeasure.getSegment(animatiorValue4 * pathMeasure.length, animatiorValue1 * pathMeasure.length, path, true)
                buttonPaint.color = color1
                drawPath(path, buttonPaint)

                path.reset()
                pathMeasure.getSegment(animatiorValue4 * pathMeasure.length, animatiorValue2 * pathMeasure.length, path, true)
                buttonPaint.color = color2
                drawPath(path, buttonPaint)

                path.reset()
                pathMeasure.getSegment(animatiorValue4 * pathMeasure.length, animatiorValue3 * pathMeasure.length, path, true)
                buttonPaint.color = color3
                drawPath(path, buttonPaint)

                val fontMetrics = textPaint.fontMetrics
                val top0 = fontMetrics.top
                val bottom0 = fontMetrics.bottom

                val mBaseLineY: Float = height / 2f - top0 / 2f - bottom0 / 2f
                // The text fades in while value4 goes from 0 to 0.3, stays opaque up to 0.7, then
                // fades out. For example, value4 = 0.85 gives 0.15 · 255 / 0.3 ≈ 127.
                if (animatiorValue4 <= 0.3f) {
                    textPaint.alpha = (animatiorValue4 / 0.3f * 255).toInt()
                } else if (animatiorValue4 > 0.3f && animatiorValue4 <= 0.7f) {
                    textPaint.alpha = 255
                } else {
                    textPaint.alpha = ((1 - animatiorValue4) * 255 / 0.3f).toInt()
                }
                // animationCount is 0 in the first cycle, so text1 shows; after the single repeat
                // it is 1, so text2 shows.
                if (animationCount % 2 == 0) {
                    text1?.run {
                        drawText(this, width / 2f, mBaseLineY, textPaint)
                    }
                } else {
                    text2?.run {
                        drawText(this, width / 2f, mBaseLineY, textPaint)
                    }
                }
            }
        }
        Logger.w(TAG, "invalidate, pathMeasure length = ${pathMeasure.length}")
    }

    /**
     * Callback fired on a tap, which only works once showFinish has run.
     */
    interface IGuideButtonClickListener {
        fun onClick()
    }
}
