/*
 * A spinner that draws lineCount (8) dots on a ring and advances a tick counter every 80 ms, so
 * the largest and brightest dot steps clockwise around the circle. start and stop are guarded by
 * isStart and post or remove increaseTask on the view's handler. Attach, detach and setVisibility
 * drive them. onSizeChanged derives the ring and dot radii that onDraw uses, and dot colours blend
 * from a faint copy of endColor up to endColor.
 */
package net.selvobex.lk.vena.funds.components

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils

import net.selvobex.lk.vena.R

class LoadingIcon @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 最外延半径
     */
    private var mRadius = 0f

    /**
     * 圆心 到 最小半径
     */
    private var mRadius0 = 0f

    /**
     * Tick counter that increaseTask raises by one per step; onDraw reduces it modulo lineCount.
     */
    private var time = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val argbEvaluator = ArgbEvaluator()

    @ColorInt
    private var startColor = 0

    @ColorInt
    private var endColor = 0

    /**
     * 个数
     */
    private var lineCount = 0

    /**
     * 每个弧度 修改每个圆的x, y
     */
    private var avgAngle = 0f

    /**
     * 每个弧度 修改圆心距离
     */
    private var avgRadius = 0.0

    /**
     * 圆心
     */
    private val mCenterPoint = PointF()

    init {

        startColor = ContextCompat.getColor(context, R.color.g_base_white_33)
        endColor = Color.WHITE

        lineCount = 8

        avgAngle = 360f / lineCount
        avgRadius = 2 * Math.PI / lineCount

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GLoadingIcon)
        endColor = typedArray.getColor(R.styleable.GLoadingIcon_mLoadingIcon, endColor)
        // The resource colour set above is always replaced here; in the layout editor both ends
        // are equal, so every dot has the same colour.
        startColor = if (isInEditMode) endColor else ColorUtils.setAlphaComponent(endColor, 0.1f)
        typedArray.recycle()

        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND

    }

    private fun stop() {
        if (!isStart) {
            return
        }
        isStart = false
        removeCallbacks(increaseTask)
    }

    /**
     * Reposts itself every 80 ms until stop removes it; each run redraws the whole measured area.
     */
    private val increaseTask = object : Runnable {
        override fun run() {
            time++
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            postDelayed(this, 80)
        }
    }

    private var isStart = false

    fun start() {

        if (isStart) {
            return
        }
        isStart = true
        // Removing first ensures only one copy of the task is queued.
        removeCallbacks(increaseTask)
        postDelayed(increaseTask, 80)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.translate(mCenterPoint.x, mCenterPoint.y)

        // After moving to the centre and rotating -90°, the first dot sits at the top. Each later
        // dot is placed 45° counter-clockwise from the one before.
        canvas.rotate(-90f, 0f, 0f)
        val circleX = mRadius - mRadius0
        val circleY = 0f
        val circleRadius = mRadius0

        for (index in 0 until lineCount) {

            // With 8 dots at time 0, index 0 gets 1 - 1/8 = 0.875 and index 7 gets 1 - 8/8 = 0,
            // raised to the 0.05 floor. As time grows, the top value moves to lower indices, which
            // moves the bright dot clockwise with a fading tail behind it.
            val fraction = Math.max(0.05f, 1f - (Math.abs(time + index) % lineCount + 1) * 1f / lineCount)
            paint.color = argbEvaluator.evaluate(fraction, startColor, endColor) as Int

            canvas.drawCircle(circleX, circleY, circleRadius * fraction, paint)

            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        mRadius = Math.min(w, h) * 0.5f

        // Dots of radius r centred at distance R - r touch their neighbours when r = (R -
        // r)·sin(half angle), which solves to R·sin/(1+sin). For 8 dots sin(22.5°) ≈ 0.383, so R =
        // 50 px gives r ≈ 13.8, and the outer edge of each dot lands exactly on R.
        val sin = Math.sin(avgRadius * 0.5f)
        mRadius0 = (mRadius * sin / (1 + sin)).toFloat()

        mCenterPoint.set(w * 0.5f, h * 0.5f)

    }

    /**
     * Any value other than VISIBLE stops the ticking, and VISIBLE restarts it.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            start()
        } else {
            stop()
        }
    }

}
