/*
 * Provides a pull-down header that keeps the `SinaRefreshView` behaviour but uses its own layout
 * and string resources.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView

import net.selvobex.lk.vena.R

/**
 * 仿微博下拉刷新
 */
class SevenPlaySinaRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SinaRefreshView(context, attrs, defStyle) {

    /**
     * This replaces the prompts shown while pulling, when ready to release, and while refreshing.
     */
    init {
        pullDownStr = context.getString(R.string.lk_july_pull_down_str)
        releaseRefreshStr = context.getString(R.string.lk_july_release_refresh_str)
        refreshingStr = context.getString(R.string.lk_july_refreshing_str)
    }

    override fun getLayout(): Int = R.layout.lk_july_sina_refresh_view
}
