/*
 * Turns pages like a rotating cube, rotating each one up to 90 degrees about its vertical axis as
 * it moves.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.view.View

import androidx.viewpager2.widget.ViewPager2

/**
 * VIEWPAGER动画
 */
class ViewPagerTransformer : ViewPager2.PageTransformer {
    private val mMaxRotation = 90f
    override fun transformPage(page: View, position: Float) {
        when {
            // Pages at or left of centre pivot on their right edge; at -0.5 rotationY is -45
            // degrees.
            position <= 0f -> {
                page.pivotX = 1f * page.measuredWidth
                page.pivotY = page.measuredHeight * 0.5f
                page.rotationY = position * mMaxRotation
            }
            // The incoming page pivots on its left edge; pages beyond position 1 are left
            // untouched.
            position <= 1f -> {
                page.pivotX = 0f
                page.pivotY = page.measuredHeight * 0.5f
                page.rotationY = position * mMaxRotation
            }
        }
    }
}
