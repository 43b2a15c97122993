/*
 * Draws a banner's page dots as circles on one centre line. The current page is a filled circle in
 * the selected colour and the others are rings in the normal colour, each taking a slot as wide as
 * its configured width. onMeasure derives the radii and the view size from the config, and onDraw
 * walks the dots left to right with the same widths and gaps, so the two must stay in step. The
 * on* setters take resource ids, resolve them through LKAccording's context and return the
 * indicator for chaining.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.youth.banner.constant.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording

/**
 * 自定义圆形指示器
 */
class BannerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleIndicator(context, attrs, defStyle) {

    private val mStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        overDraw = true
        // Unselected dots are drawn as rings with this paint; the selected dot uses the inherited
        // fill paint mPaint.
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth =
            LKAccording.getContext().resources.getDimension(R.dimen.lk_dp_1)
    }

    //选中项实心绘制，其余用空心画笔绘制
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val totalSize = config.indicatorSize
        // With one page or none no dots are drawn, the same cut-off onMeasure uses.
        if (totalSize <= 1) return

        // space is the left edge of the current dot, so drawing starts one gap in from the left.
        var space = config.indicatorSpace * 1.0f
        // Each pass moves space on by the dot's width plus one gap, so after the last dot space
        // equals onMeasure's width: 44 in its example, ending one gap past the last dot at 40.
        for (i in 0 until totalSize) {
            val finalWidth =
                if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            val finalRadius =
                if (config.currentPosition == i) mSelectedRadius else mNormalRadius

            if (config.currentPosition == i) {
                canvas?.drawCircle(
                    space + finalRadius,
                    maxRadius.toFloat(),
                    finalRadius.toFloat(),
                    mPaint
                )
            } else {
                canvas?.drawCircle(
                    space + finalRadius,
                    maxRadius.toFloat(),
                    finalRadius.toFloat(),
                    mStrokePaint
                )
            }
            // E.g. gap 4, normal 8, selected 12, first of three selected: left edges are 4, 20 and
            // 32.
            space += (finalWidth + config.indicatorSpace)
        }
    }

    fun onIndicatorSpace(indicatorSpace: Int): BannerCircleIndicator {
        // Like the width setters, this takes a dimension resource id and keeps only the
        // whole-pixel part of the size.
        indicatorConfig.indicatorSpace =
            LKAccording.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BannerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val indicatorSize = config.indicatorSize
        // With one page or none, the size super.onMeasure set is kept and the radii are not
        // recomputed.
        if (indicatorSize <= 1) return

        // All dots share maxRadius as their vertical centre, so smaller dots line up with the
        // larger one.
        mNormalRadius = config.normalWidth / 2
        // The halves are integers: a width of 9 gives radius 4, so that dot is drawn 8 wide inside
        // its 9-wide slot.
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = Math.max(mSelectedRadius, mNormalRadius)

        // One gap at each end plus gaps between dots: three dots with normal 8, selected 12 and
        // gap 4 give 2*8 + 12 + 4*4 = 44.
        val normalCount = indicatorSize - 1
        val totalWidth =
            normalCount * config.normalWidth + config.selectedWidth + (normalCount + 2) * config.indicatorSpace
        // The height is the larger width, which matches the centre line at maxRadius: a selected
        // width of 12 gives height 12 and centre 6.
        val totalHeight = Math.max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(totalWidth, totalHeight)
    }

    fun onNormalColor(normalColor: Int): BannerCircleIndicator {
        // Takes a colour resource id and stores the resolved colour value, not the id.
        indicatorConfig.normalColor = ContextCompat.getColor(LKAccording.getContext(), normalColor)
        // Keeps the ring paint in step with the normal colour.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BannerCircleIndicator {
        // Takes a dimension resource id, not pixels; the size is truncated to Int.
        indicatorConfig.normalWidth =
            LKAccording.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedColor(selectedColor: Int): BannerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(LKAccording.getContext(), selectedColor)
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BannerCircleIndicator {
        // The selected width sets the current dot's slot and, halved in onMeasure, its radius.
        indicatorConfig.selectedWidth =
            LKAccording.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }
}
