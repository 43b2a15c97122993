/*
 * Shows the gift pack list page. After creation it posts to /package, fills the list with the
 * returned gifts, then posts to /packageGameBanner to fill or hide a banner header placed above
 * the list. Tapping an item's get button opens a PresentPackPop dialog for that gift. Tapping a
 * banner item builds a URL from the item and opens it either in the in-app web view or through an
 * ACTION_VIEW intent. Page visibility and open state are reported through the
 * PresentPackSubPageIdeal callbacks, and the fixed header shows an optional description text taken
 * from configuration.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPageIdeal
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBean
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackBannerBeanLs
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackEntity
import net.selvobex.lk.vena.web.WebViewBroad
import net.selvobex.lk.vena.window.xf.KXF

class PresentPackPaper : SimpleListPaper<PresentPackEntity.GiftBagPackage>(),
        PresentPackSubPageIdeal, OnItemChildClickListener {

  /**
   * Starts true and changes only through onPageOpenedStatus; isPageOpened reports it back.
   */
  private var onViewOpened: Boolean = true

  override fun pageId(): Int {
    return 1
  }

  override fun icon(): Int {
    return R.drawable.lk_gift_floating_gift_bag
  }

  override fun title(): Int {
    return R.string.lk_gift_floating_gift_bag
  }

  override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
    onViewOpened = mOpenedStatus
  }

  override fun isPageOpened(): Boolean {
    return onViewOpened
  }

  override fun onSupportVisible() {
    // Runs the list base behaviour first, then notifies the sub-page hook.
    super<SimpleListPaper>.onSupportVisible()
    onPageSupportVisible()
  }

  override fun onSupportInvisible() {
    super<SimpleListPaper>.onSupportInvisible()
    onPageSupportInvisible()
  }

  private var mHeader: PresentPackFragmentHeader? = null

  /**
   * The header starts hidden and stays hidden until the banner request returns a non-empty list;
   * mHeader is kept so getGiftBanner can reach it later.
   */
  override fun addHeaderAndFooterInList() {
    super.addHeaderAndFooterInList()
    val header = PresentPackFragmentHeader(_mActivity)
    mAdapter?.addHeaderView(header)
    header.setBannerVisibility(View.GONE)
    mHeader = header
    header.adapter?.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
      override fun onItemClick(data: PresentPackBannerBean?) {
        onHandlerItemClick(data)
      }
    })
  }

  @SuppressWarnings("SetTextI18n")
  override fun convertItem(holder: KBaseViewHolder?, item: PresentPackEntity.GiftBagPackage) {
    holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.lk_july_gift_icon)
  }

  override fun getListEmptyView(): Int {
    return R.layout.lk_gift_bag_v2_july_list_empty_view
  }

  override fun getItemLayout(): Int {
    return R.layout.lk_gift_bag_fragment_list_item
  }

  override fun onDestroy() {
    super.onDestroy()
    isInitView = false
    isLoaded = false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    mSuperBackPressedSupport = false
    isAlwaysRefresh = false
    isEnableLoadMore = false
  }

  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    super.onInitView(view, savedInstanceState)
    addFixedHeader(R.layout.lk_gift_bag_v2_fragment_fixed_header)
    view.findViewById<TextView>(R.id.mTitle)?.setText(title())
    (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
    //礼包说明提示
    val configData = LKAccording.getConfigurator().gameBackground
    // The text comes from configuration; when it is null or empty, the horn view is hidden with an
    // animation instead.
    val hornView = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
    val gamePackageDes = configData?.gamePackageDes
    if (gamePackageDes != null && gamePackageDes.isNotEmpty()) {
      hornView?.text = gamePackageDes
      hornView.visibleAlphaAnimation()
    } else hornView.goneAlphaAnimation()
    // Only the get button is registered, so onItemChildClick receives clicks from that view alone.
    mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
    mAdapter?.setOnItemChildClickListener(this)
    // Keeps the banner header shown together with the empty view when the gift list is empty.
    mAdapter?.headerWithEmptyEnable = true
    mAdapter?.animationEnable = false
  }

  override fun onRootView(): View {
    return requireView()
  }

  override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    if (view.id == R.id.cs_gb_item_get) {
      // DebouncingUtils rejects repeated taps on the same view within its debounce window, so a
      // quick double tap opens one dialog.
      if (DebouncingUtils.isValid(view)) {
        LogUtils.d("position $position", TAG)
        getGift(mData[position].id)
      }
    }
  }

  @SuppressWarnings("SetTextI18n")
  override fun onNetRequest() {
    // The banner request is sent only after this one ends, on success or cancel; on failure it is
    // not sent, so the header stays hidden. A missing gift list loads as empty, and missing vip or
    // yz values are passed to KXF as 0.
    post("/package").asyncObj(clazz = ModulesClazz(PresentPackEntity::class.java)) {
      success {
        loadListData(it.gift ?: emptyList())
        getGiftBanner()
        KXF.getInstance().setFloat(it.user?.vip ?: 0, it.user?.yz ?: 0)
      }
      failure {
        mLoading?.setErrorText(it.msg)
        mLoading?.showError()
      }
      cancel {
        getGiftBanner()
        // A cancel is shown as a network error, using a fixed no-network message in place of a
        // server message.
        mLoading?.setErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
        mLoading?.showError()
      }
    }
  }

  @SuppressWarnings("SetTextI18n")
  override fun preEmptyView() {
    // Puts the no-gift-bag text into the LoadingLayout inside the list's empty view and switches
    // that layout to its empty state.
    listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
      setMEmptyText(LKAccording.getContext().getString(R.string.lk_str_not_gift_bag))
      showEmpty()
    }
  }

  private fun getGift(giftId: String?) {
    val context = _mActivity
    val builder = XPopup.Builder(context)
            .hasStatusBar(false)
            .hasNavigationBar(false)
    // A null id is passed to the popup as an empty string.
    builder.asCustom(PresentPackPop(context).setGiftId(giftId ?: "")).show()
  }

  private fun getGiftBanner() {
    Log.d("getGiftBanner", "request")
    post("/packageGameBanner").asyncObj(clazz = ModulesClazz(PresentPackBannerBeanLs::class.java)) {
      success {
        // An empty list hides the header; otherwise the header is shown and the adapter contents
        // are replaced with the new list.
        if (it.list.isEmpty()) mHeader?.setBannerVisibility(View.GONE)
        else {
          mHeader?.setBannerVisibility(View.VISIBLE)
          mHeader?.adapter?.addAll(it.list)
        }
      }
      // A failed or cancelled banner request also hides the header.
      failure { mHeader?.setBannerVisibility(View.GONE) }
      cancel { mHeader?.setBannerVisibility(View.GONE) }
    }
  }

  /**
   * Dispatches on the item's type. For webview, the built URL opens inside the app; for web and
   * app, it goes to any activity that can view it; any other type, or a null item, does nothing.
   * In both handled paths, the item's fields from toMap are added as parameters to its url before
   * the final URL string is produced.
   */
  private fun onHandlerItemClick(data: PresentPackBannerBean?) {
    data?.apply {
      when (type) {
        "webview" -> {
          getReq(url)
                  .addParams(data.toMap())
                  .webUrl()
                  .run {
                    LogUtils.dTag(TAG, this)
                    WebViewBroad.entry(requireContext(), AppUtils.getAppName(), url = this)
                  }
        }
        "web", "app" -> {
          getReq(data.url)
                  .addParams(data.toMap())
                  .webUrl()
                  .run {
                    LogUtils.dTag(TAG, this)
                    val uri = Uri.parse(this)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // resolveActivity returns null when no installed app handles the URI, so a
                    // toast is shown instead of calling startActivity, which would otherwise throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                      requireContext().startActivity(intent)
                    } else {
                      ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_str_url_error_and_retry_hint))
                    }
                  }
        }
      }
    }
  }

  companion object {
    private const val TAG = "PresentPackPaper"

    /**
     * Creates the fragment with an empty argument bundle.
     */
    inline fun newInstance(): PresentPackPaper {
      val bundle = Bundle()
      val fragment = PresentPackPaper()
      fragment.arguments = bundle
      return fragment
    }

  }
}
