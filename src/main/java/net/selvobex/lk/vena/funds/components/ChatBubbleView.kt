/*
 * Draws a speech bubble with a small triangular tail at its top-left or top-right corner around
 * its children. The constructor reads the stroke colour, fill colour and direction, sets up both
 * paints, and pads the children away from the tail side. onSizeChanged derives mRect, the bubble
 * body, from the view size. dispatchDraw then, after the children are drawn, joins a rounded
 * rectangle with the tail triangle into mPath and paints it first stroked, then filled. A
 * direction other than 0 or 1 sets no padding and draws nothing.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.blankj.utilcode.util.SizeUtils
import net.selvobex.lk.vena.R

class ChatBubbleView : FrameLayout {
    private val mPaint = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val mPaintFill = Paint(Paint.DITHER_FLAG or Paint.ANTI_ALIAS_FLAG)

    private val mRect = RectF()
    /**
     * mPath0 holds the rounded body, mPath1 holds the tail triangle and mPath holds their union;
     * all three are reused on every draw.
     */
    private val mPath = Path()
    private val mPath0 = Path()
    private val mPath1 = Path()
    private val hPadding = SizeUtils.dp2px(20f) * 1f
    private val vPadding = SizeUtils.dp2px(8f) * 1f

    /**
     * 0 puts the tail on the left and 1 on the right; it comes from the BubbleDirection attribute
     * and defaults to left.
     */
    private val mDirection : Int

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatBubbleView)

        val mStrokeColor = typedArray.getColor(R.styleable.ChatBubbleView_mBubbleStrokeColor, Color.WHITE)
        val mFillColor = typedArray.getColor(R.styleable.ChatBubbleView_mBubbleFillColor, Color.WHITE)

        mDirection = typedArray.getInt(R.styleable.ChatBubbleView_BubbleDirection, Direction_Left)
        typedArray.recycle()

        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = strokeWidth()
        mPaint.color = mStrokeColor
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND

        mPath.fillType = Path.FillType.EVEN_ODD

        mPaint.isAntiAlias = true
        mPaint.isDither = true

        mPaintFill.style = Paint.Style.FILL
        mPaintFill.color = mFillColor
        mPaintFill.isAntiAlias = true
        mPaintFill.isDither = true

        // The tail side gets the full 20dp horizontal padding and the other side half of it
        // (10dp), so content stays clear of the tail.
        when(mDirection) {
            Direction_Left -> {
                setPadding(hPadding.toInt(), vPadding.toInt(), (hPadding * .5).toInt(), vPadding.toInt())
            }
            Direction_Right -> {
                setPadding((hPadding * .5).toInt(), vPadding.toInt(), hPadding.toInt(), vPadding.toInt())
            }

        }
    }

    private fun arrowHeight(): Float {
        return SizeUtils.dp2px(10f) * 1f
    }

    private fun onDrawLeft(canvas: Canvas?) {
        val linePaddingTop = arrowHeight()
        val radius = radius()
        mPath1.reset()
        // The tail runs from the body's top-left corner out left by arrowHeight and back to a
        // point arrowHeight below the corner, filling the strip that onSizeChanged reserved.
        mPath1.moveTo(mRect.left, mRect.top)
        mPath1.lineTo(mRect.left - linePaddingTop, mRect.top)
        mPath1.lineTo(mRect.left, mRect.top + linePaddingTop)
        mPath1.close()

        mPath0.reset()
        mPath0.moveTo(mRect.left, mRect.top)
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left; top-left is
        // 0, so the square corner meets the tail without a gap.
        mPath0.addRoundRect(
            mRect,
            floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius),
            Path.Direction.CW
        )

        // op writes the union into mPath, replacing whatever the previous draw left there.
        mPath.op(mPath0, mPath1, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaint)
        // The fill is painted after the stroke, so it covers the stroke's inner half.
        canvas?.drawPath(mPath, mPaintFill)
    }

    private fun onDrawRight(canvas: Canvas?) {
        val linePaddingTop = arrowHeight()
        val radius = radius()
        mPath1.reset()
        // Mirror of onDrawLeft: the tail leaves the top-right corner outward, and the top-right
        // radius below is 0.
        mPath1.moveTo(mRect.right, mRect.top)
        mPath1.lineTo(mRect.right + linePaddingTop, mRect.top)
        mPath1.lineTo(mRect.right, mRect.top + linePaddingTop)
        mPath1.close()

        mPath0.reset()
        mPath0.moveTo(mRect.left, mRect.top)
        mPath0.addRoundRect(
            mRect,
            floatArrayOf(radius, radius, 0f, 0f, radius, radius, radius, radius),
            Path.Direction.CW
        )

        mPath.op(mPath0, mPath1, Path.Op.UNION)
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawPath(mPath, mPaintFill)
    }

    private fun radius(): Float {
        return SizeUtils.dp2px(10f) * 1f
    }

    private fun strokeWidth(): Float {
        return SizeUtils.dp2px(1f) * 1f
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        when (mDirection) {
            Direction_Left -> {
                onDrawLeft(canvas)
            }
            Direction_Right -> {
                onDrawRight(canvas)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The body is the view bounds inset by the stroke width so the outline is not cut off at
        // the edge; the tail side is then moved in by arrowHeight. E.g. at 3px per dp with w =
        // 200, a left tail gives left = 3 + 30 = 33 and right = 197.
        mRect.set(0f, 0f, w * 1f, h * 1f)
        mRect.inset(strokeWidth(), strokeWidth())

        when (mDirection) {
            Direction_Left -> {
                mRect.left += arrowHeight()
            }
            Direction_Right -> {
                mRect.right -= arrowHeight()
            }
        }
    }

    companion object {
        private const val Direction_Left = 0
        private const val Direction_Right = 1
    }
}
