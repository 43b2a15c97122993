/*
 * A plain View that pulses its own alpha between 0 and 1 while attached to a window; in the layout
 * editor it stays still.
 */
package net.selvobex.lk.vena.funds.components

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

class LightingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var mAnim: ValueAnimator? = null

    /**
     * An animator is built only when none exists, so repeated attaches don't stack animators. Each
     * leg lasts 1000 ms and REVERSE fades it back, so a full pulse takes 2 s.
     */
    private fun startAnim() {
        if (mAnim == null) {
            mAnim = ValueAnimator.ofFloat(0f, 1f)
            mAnim?.duration = 1000
            mAnim?.repeatCount = ValueAnimator.INFINITE
            mAnim?.repeatMode = ValueAnimator.REVERSE
            mAnim?.addUpdateListener {

                alpha = (it.animatedValue as Float)

            }
            mAnim?.start()
        }
    }

    /**
     * Cancelling leaves alpha at its last animated value; clearing the field lets the next attach
     * build a fresh animator.
     */
    private fun stopAnim() {
        mAnim?.cancel()
        mAnim = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            startAnim()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            stopAnim()
        }
    }
}
