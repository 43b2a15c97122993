/*
 * Binds banner items for the gift pack header. Each item's image is loaded from its images URL
 * into an item view sized to fill the banner page, and taps are forwarded to an optional ItemClick
 * listener. addAll replaces the whole data set and refreshes the banner, and the owning screen
 * registers the listener through setItemClick.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.adapter.BannerAdapter

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean

class PresentPackHeaderAdapter(data: List<PresentPackBannerBean>?, val context: Context) :
        BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.GiftBagHeaderViewHolder>(data) {

  private var mItemClick: ItemClick? = null
  private var layoutInflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

  /**
   * Clears before adding, so a repeated call replaces the items rather than appending, and a null
   * collection leaves the banner empty.
   */
  fun addAll(collection: Collection<PresentPackBannerBean>?) {
    mDatas.clear()
    if (collection != null) {
      mDatas.addAll(collection)
    }
    notifyDataSetChanged()
  }

  override fun onBindView(holder: GiftBagHeaderViewHolder?, data: PresentPackBannerBean?, position: Int, size: Int) {
    // A null item or a null images field loads an empty string.
    holder?.imageView?.netUrl(data?.images ?: "")
    // The listener is read when the tap happens, so one set after binding still receives clicks;
    // with none set, the tap does nothing.
    holder?.imageView?.setOnClickListener { mItemClick?.onItemClick(data) }
  }

  override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
    // Falls back to a bare View when no inflater is available.
    val view = layoutInflater?.inflate(R.layout.lk_gift_bag_fragment_header_list_item, parent, false)
            ?: View(context)
    // Forces match-parent size so each page fills the banner whatever root params the item layout
    // declares.
    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    return GiftBagHeaderViewHolder(view)
  }

  fun setItemClick(mItemClick: ItemClick?) {
    this.mItemClick = mItemClick
  }

  interface ItemClick {
    fun onItemClick(data: PresentPackBannerBean?)
  }

  class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView

    init {
      imageView = view.findViewById(R.id.mImage)
    }
  }
}
