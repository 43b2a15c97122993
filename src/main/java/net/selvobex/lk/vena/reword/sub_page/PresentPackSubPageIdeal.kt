/*
 * Contract each gift-pack sub-page implements: the frame builds its tab from pageId, icon and
 * title. Visibility and opened-state hooks have defaults.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 礼包子页面行为
 */
interface PresentPackSubPageIdeal {
    /**
     * 页面类型
     */
    fun pageId(): Int

    /**
     * 图标
     */
    @DrawableRes
    fun icon(): Int

    /**
     * 标题
     */
    @StringRes
    fun title(): Int

    /**
     * 根视图
     */
    fun onRootView(): View

    /**
     * 页面是否被打开过
     */
    fun isPageOpened(): Boolean = false

    /**
     * 页面打开状态，打开时根视图透明
     */
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // An opened page hides its root view at full transparency; a closed one is restored to
        // full opacity.
        onRootView().alpha = if (mOpenedStatus) 0f else 1f
    }

    /**
     * 可视
     */
    fun onPageSupportVisible() {}

    /**
     * 不可视
     */
    fun onPageSupportInvisible() {}

    /**
     * 动画执行时间
     */
    fun animateDuration() = 500L
}
