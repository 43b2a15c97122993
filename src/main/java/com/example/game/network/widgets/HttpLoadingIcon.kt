/*
 * Draws a ring of lineCount dots whose sizes and colours cycle to show loading. A Runnable bumps
 * time and requests a redraw every 80 ms, and onDraw derives each dot's scale from time.
 * onSizeChanged sets the geometry that onDraw uses. start and stop post or remove that Runnable,
 * and the isStart flag keeps it from being queued twice. Attaching the view or making it visible
 * starts the loop, while detaching or hiding it stops it.
 */
package com.example.game.network.widgets

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import net.selvobex.lk.vena.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class HttpLoadingIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {


    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()
    private var startColor = ContextCompat.getColor(context, android.R.color.white)
    private var endColor: Int = Color.WHITE
    private var lineCount = 8
    private var mRadius = 0f
    private var mRadius0 = 0f
    private var avgAngle = 360f.div(lineCount)
    private var avgRadius = (2 * Math.PI).div(lineCount)
    private var mCenterPoint: PointF = PointF()
    private var time = 0
    private var isStart = false

    private val increaseTask: Runnable = object : Runnable {
        override fun run() {
            time++;
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            // Reposts itself, so the loop runs until stop removes it.
            postDelayed(this, 80)
        }
    }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.HttpLoadingIcon
        )
        endColor = typedArray.getColor(R.styleable.HttpLoadingIcon_flue_loading_icon, endColor)
        startColor = if (isInEditMode) {
            endColor
        } else {
            // Alpha 25 out of 255 gives the faint end of the fade, which the smallest dots take.
            ColorUtils.setAlphaComponent(endColor, 25)
        }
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
        // Turns the x axis to point up, so dot 0 sits at the top and each later dot is rotated a
        // further -avgAngle.
        canvas.rotate(-90f, 0f, 0f)
        val x = mRadius - mRadius0
        for (index in 0 until lineCount) {
            // With 8 dots and time 0, index 0 gives (0+1)/8, so its scale is 0.875, the biggest
            // and nearest endColor. Index 7 gives 1 - 1 = 0, which is clamped to 0.05. Each tick
            // moves the biggest dot to the previous index.
            var scale = (abs(time + index) % lineCount).toFloat()
            scale = (scale + 1f) / lineCount
            scale = max(0.05f, 1 - scale)
            val color = argbEvaluator.evaluate(scale, startColor, endColor) as Int
            paint.color = color
            canvas.drawCircle(x, 0f, mRadius0 * scale, paint)
            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = min(w, h) * 0.5f
        // Chosen so that full-size neighbours just touch: r0 = (R - r0)·sin(half step). For a 100
        // px view, R is 50 and sin(pi/8) is about 0.383, so r0 is about 13.8 px.
        mRadius0 = (mRadius * sin(avgRadius * 0.5f) / (1 + sin(avgRadius * 0.5f))).toFloat()
        mCenterPoint.set(w * 0.5f, h * 0.5f)
    }


    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            start()
        } else {
            stop()
        }
    }

    fun start() {
        if (isStart) {
            return
        }
        isStart = true
        removeCallbacks(increaseTask)
        postDelayed(increaseTask, 80)
    }
}
