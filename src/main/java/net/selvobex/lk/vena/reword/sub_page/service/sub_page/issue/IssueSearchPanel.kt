/*
 * Overlay panel that posts the text given to setSearchText to /serviceQuestionSearch and lists the
 * matching questions. initView starts the request, so the search text and listener must be set
 * before the panel's view is initialized; a loading state shows until results arrive. An empty or
 * null result, a failure or a cancel removes the panel without any message. Tapping a result
 * passes that item to the item-click listener, tapping mZone passes null, and both then remove the
 * panel.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchListBean

class IssueSearchPanel(context: Context, parentView: ViewGroup) :
  AbsViewPanel(context, parentView), AdapterView.OnItemClickListener, View.OnClickListener {

  override fun getLayoutId(): Int = R.layout.lk_issue_search_pop


  // 初始化
  override fun initView() {
    // This stops the parent from intercepting touch events, so gestures reach the list.
    mContentView?.parent?.requestDisallowInterceptTouchEvent(true)

    mLoading = mContentView?.findViewById(R.id.mLoading)
    mListView = mContentView?.findViewById(R.id.mListView)

    mLoading?.setNoBackground(true)
    // ArrayAdapter renders each IssueSearchBean's toString() into the mIconText view of the item
    // layout.
    mAdapter = ArrayAdapter<IssueSearchBean>(mContext, R.layout.lk_issue_search_pop_list_item, R.id.mIconText)
    mListView?.adapter = mAdapter
    mListView?.onItemClickListener = this

    mContentView?.findViewById<View>(R.id.mZone)
      ?.setOnClickListener(this)

    getSearch()
  }

  override fun layoutParams(): FrameLayout.LayoutParams {
    val params = super.layoutParams()
    // These settings make the overlay fill its parent, anchored at the top.
    params.height = ViewGroup.LayoutParams.MATCH_PARENT
    params.gravity = Gravity.TOP
    params.width = ViewGroup.LayoutParams.MATCH_PARENT
    return params
  }

  private var mLoading: StateLayout? = null
  private var mListView: ListView? = null
  private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

  private fun getSearch() {
    mLoading?.showLoading()
    post("/serviceQuestionSearch").addParam("search", mSearchText)
      .asyncObj<IssueSearchListBean>(
        ModulesClazz(IssueSearchListBean::class.java),
      ) { resultCall ->
        resultCall.success { response ->
          if (response.list?.isEmpty() == true || response.list == null) {
            removeFromParent()
            return@success
          }
          mLoading?.showContent()
          // This appends to the adapter; each panel issues only one request, so the list starts
          // empty.
          mAdapter?.addAll(response.list)
        }

        resultCall.failure {
          removeFromParent()
        }

        resultCall.cancel {
          removeFromParent()
        }
      }
  }

  override fun onItemClick(
    parent: AdapterView<*>?,
    view: View?,
    position: Int,
    id: Long,
  ) {
    // The listener is invoked before the panel removes itself, with null if the adapter is absent.
    mItemClickListener?.invoke(mAdapter?.getItem(position))
    removeFromParent()
  }

  private var mSearchText = ""
  fun setSearchText(s: String) = apply { mSearchText = s }

  private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null
  fun setItemClickListener(l: ((IssueSearchBean?) -> Unit)?) = apply { mItemClickListener = l }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.mZone -> {
        // Null means the panel was dismissed without a choice; IssuePaper then only clears the
        // search field.
        mItemClickListener?.invoke(null)
        removeFromParent()
      }
    }
  }
}
