/*
 * Draws the view's text centred in two passes. The first pass uses the text's shadow and no
 * shader. The second pass uses fake bold and a vertical gradient and draws over the first. The
 * gradient is built on the first `onDraw` and cached in `mGradient`.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import net.selvobex.lk.vena.R

/**
 * 文字渐变色
 */
class TextMoneyTextVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    private val mTextBound: Rect = Rect()
    private var mGradient: LinearGradient? = null
    private var mViewWidth = 0f
    private var mViewHeight = 0f

    private val firstColor: Int
        get() = ContextCompat.getColor(context, R.color.lk_white)

    private fun colorList(): IntArray =
        intArrayOf(firstColor, ContextCompat.getColor(context, R.color.lk_white))

    override fun onDraw(canvas: Canvas) {
        mViewHeight = textSize
        val mTextString = text.toString()
        paint.getTextBounds(mTextString, 0, mTextString.length, mTextBound)
        // This centres horizontally. For example, a width of 200 and a text bound of 80 give x =
        // 60.
        val mCoordinateX = ((measuredWidth - mTextBound.width()) * 0.5f)
        // This is the baseline, so the text's height is added to centre the glyphs. For example, a
        // height of 100 and a text height of 40 give y = 70.
        val mCoordinateY = ((measuredHeight + mTextBound.height()) * 0.5f)
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
        // The shader is cleared so the shadow pass uses the plain paint colour even after a
        // gradient was set on an earlier draw.
        paint.shader = null
        canvas.drawText(mTextString, mCoordinateX, mCoordinateY, paint)
        // The shadow is cleared so the gradient pass does not draw a second shadow.
        paint.clearShadowLayer()
        // The gradient is built only once, from the first draw's coordinates. Later changes to the
        // text or size do not move it.
        if (mGradient == null) {
            val gradientX = mCoordinateX
            // The gradient runs from the text's top to its baseline. The stops at 0.5 and 1.0 with
            // `CLAMP` keep the upper half in the first colour.
            mGradient = LinearGradient(
                    gradientX,
                    (mCoordinateY - mTextBound.height()),
                    gradientX,
                    mCoordinateY,
                    colorList(),
                    floatArrayOf(0.5f, 1.0f),
                    Shader.TileMode.CLAMP)
        }
        // Fake bold stays set on the paint after this draw, so the next shadow pass is bold too.
        paint.isFakeBoldText = true
        paint.shader = mGradient
        canvas.drawText(mTextString, mCoordinateX, mCoordinateY, paint)
    }
}
