/*
 * Builds the header view for the gift pack list. It inflates a layout that holds a frame and a
 * Banner, gives the banner a PresentPackHeaderAdapter that starts with an empty list, and sets up
 * a circle indicator from color and dimension resources. The owning list screen later fills the
 * banner through the exposed adapter and shows or hides both views together with
 * setBannerVisibility.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.youth.banner.Banner
import com.youth.banner.constant.IndicatorConfig

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.BannerCircleIndicator
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

class PresentPackFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

  private var mFrame: LinearLayout
  private var mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>
  private var mAdapter: PresentPackHeaderAdapter

  /**
   * Exposes the banner's adapter so the owning screen can replace its items and register the click
   * callback.
   */
  val adapter: PresentPackHeaderAdapter get() = mAdapter

  init {
    inflate(context, R.layout.lk_gift_bag_fragment_header, this)
    mFrame = findViewById(R.id.mBag)
    mBanner = findViewById(R.id.mBanner)
    mAdapter = PresentPackHeaderAdapter(ArrayList(), context)
    // The bottom margin is read from resources as a float pixel value and truncated to Int; the
    // other three margins are zero.
    mBanner.setIndicator(BannerCircleIndicator(context)
      .onNormalColor(R.color.lk_gift_bag_banner_normal_color)
      .onSelectedColor(R.color.lk_gift_bag_banner_selected_color)
      .onNormalWidth(R.dimen.lk_gift_bag_banner_normal_width)
      .onSelectedWidth(R.dimen.lk_gift_bag_banner_selected_width)
      .onIndicatorSpace(R.dimen.lk_gift_bag_banner_indicator_space)
      .onMargins(IndicatorConfig.Margins(0, 0, 0, LKAccording.getContext().resources.getDimension(R.dimen.lk_gift_bag_banner_margins).toInt())))
    mBanner.setAdapter(mAdapter)
  }

  /**
   * 控制显隐
   * @param mVisibility Int
   */
  fun setBannerVisibility(mVisibility: Int) {
    // The frame and the banner always get the same value, so passing GONE removes both from layout
    // at once.
    mFrame.setVisibility(mVisibility)
    mBanner.setVisibility(mVisibility)
  }

}
