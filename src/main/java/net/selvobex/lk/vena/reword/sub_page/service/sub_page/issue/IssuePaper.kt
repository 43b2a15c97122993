/*
 * Shows a paged list of questions, loaded by posting the page index to /serviceQuestionList, and
 * opens IssueDetailPaper for a question tapped in the list, in the header view or in the search
 * results. Each change to the search field rebuilds an IssueSearchPanel inside mPanelView. While
 * that panel is up, mContent is faded in and swipe-to-refresh is disabled. Back presses and
 * removeAllFromParent tear the panel down, set swipe-to-refresh back to isAlwaysRefresh and fade
 * mContent out. mHeader is shared between the list header and the search callback, so a chosen
 * search result is also added to the header as a tag.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueBeanList

/**
 * 疑难解答
 */
class IssuePaper : SimpleListPaper<IssueBean>(), View.OnClickListener, ViewPanelProxy {
  /**
   * Every outcome calls loadListData, so the list's loading state always finishes; failure and
   * cancel also report a message, with cancel shown as a network error.
   */
  override fun onNetRequest() {
    post("/serviceQuestionList").addParam("page", pageIndex).asyncObj<IssueBeanList>(
      ModulesClazz(IssueBeanList::class.java)
    ) { resultCall ->

      resultCall.successRaw {
        loadListData(null)
      }

      resultCall.success { response ->
        loadListData(response.list)
      }

      resultCall.failure {
        loadListData(null)
        onFailed(it.msg)
      }

      resultCall.cancel {
        loadListData(null)
        onFailed(LKAccording.getContext().getString(R.string.lk_str_not_network))
      }
    }
  }

  override fun convertItem(holder: KBaseViewHolder?, item: IssueBean) {
    holder?.setText(R.id.mTitle, item.title)
      ?.setText(R.id.mDes, item.description)
  }


  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
    super.onItemClick(adapter, view, pos)
    val item = mAdapter?.getItem(pos)
    // The debounce key includes the question id, so a second tap on the same question within 2000
    // ms is ignored, while a different question opens at once; a null item gives the key
    // IssuePaper-null and passes an empty id.
    if (DebouncingUtils.isValid("IssuePaper-${item?.question_id}", 2000)) {
      start(IssueDetailPaper.newInstance(item?.question_id ?: ""))
    }
  }

  override fun getItemLayout(): Int = R.layout.lk_issue_fragment_list_item

  override fun addHeaderAndFooterInList() {
    super.addHeaderAndFooterInList()
    // _mActivity must be non-null here or this throws; the header is kept in mHeader so the search
    // callback in showPop can add picked results to it.
    val headerView = IssueFragmentListHeaderView(_mActivity!!)
    mHeader = headerView
    headerView.onItemClick = { item ->
      if (DebouncingUtils.isValid(requireView()) && item != null) {
        start(IssueDetailPaper.newInstance(item.question_id))
      }
    }
    mAdapter?.addHeaderView(headerView)
  }

  //----------------------------------------------
  private var mTitle = ""
  private var mSearch: EditText? = null
  private var mHeader: IssueFragmentListHeaderView? = null
  private var mPanelView: ViewPanelRootView? = null
  private var mIssueSearchHolder: IssueSearchPanel? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This reads the key written by newInstance; a missing argument or a null bundle leaves an
    // empty title.
    mTitle = arguments?.getString("mTitle", "") ?: ""
  }

  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)
    // The layouts are added before the lookups below, which find mNavBack, mContainer and
    // mSearchTv inside them.
    addBagLayout(R.layout.lk_cs_bg_layout)
    addFixedHeader(R.layout.lk_issue_fragment_header)
    addFixedContent(R.layout.lk_issue_fragment_content)

    val nav = headerFixed?.findViewById<TextView>(R.id.mNavBack)
    nav?.text = mTitle

    mPanelView = mContent?.findViewById(R.id.mContainer)

    view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
    mSearch = view?.findViewById(R.id.mSearchTv)
    // Every edit goes through showPop, including the programmatic clear in the search callback.
    mSearch?.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        showPop()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
  }

  private fun showPop() {
    // The previous panel is dropped first, so each edit replaces the search overlay rather than
    // stacking another one on top.
    mIssueSearchHolder?.removeFromParent()
    val str = mSearch?.text?.toString() ?: ""

    if (str.isEmpty()) {
      mContent?.goneAlphaAnimation()
      return
    }

    mContent?.visibleAlphaAnimation()
    // This stays disabled while the overlay is up; removeAllFromParent restores it.
    mSwipeRefreshLayout?.isEnabled = false
    // mPanelView is cast without a null check, so the mContainer view must exist. The listener
    // gets null when the panel's empty zone is tapped: then no tag is added, nothing opens, and
    // only the clear and fade below run.
    mIssueSearchHolder = IssueSearchPanel(_mActivity!!, mPanelView as ViewGroup).setSearchText(str)
      .setItemClickListener { txt ->
        hideSoftInput()
        txt?.let {
          mHeader?.addTag(it)
        }
        if (DebouncingUtils.isValid("IssuePaper-${txt?.question_id}", 2000)) txt?.let {
          start(IssueDetailPaper.newInstance(it.question_id))
        }
        // Clearing fires the TextWatcher, so showPop runs again with an empty string, removing any
        // remaining panel and fading mContent out.
        mSearch?.setText("")
        mContent?.goneAlphaAnimation()
      }
    mIssueSearchHolder?.addToParent(this)
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.mNavBack -> pop()
    }
  }

  override fun onBackPressedSupport(): Boolean {
    // When an overlay is showing, back dismisses it through its proxy and is consumed instead of
    // popping this page.
    mPanelView?.getLastViewHolderContentView()?.let {
      it.mCurrentProxy?.removeAllFromParent()
      return true
    }
    return super.onBackPressedSupport()
  }

  override fun removeAllFromParent() {
    super<ViewPanelProxy>.removeAllFromParent()
    mPanelView?.getLastViewHolderContentView()?.let {
      mPanelView?.removeView(it)
    }

    // This undoes the disable done in showPop.
    mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh

    mContent?.goneAlphaAnimation()
  }

  override fun removeFromParent() {
    super<ViewPanelProxy>.removeFromParent()
    mPanelView?.getLastViewHolderContentView()?.let {
      mPanelView?.removeView(it)
    }
  }

  companion object {

    fun newInstance(title: String): IssuePaper {
      val args = Bundle()
      // The key must match the one read in onCreate.
      args.putString("mTitle", title)
      val fragment = IssuePaper()
      fragment.arguments = args
      return fragment
    }


    private const val TAG = "IssuePaper"
  }
}
