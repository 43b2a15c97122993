/*
 * Shows the user's history of service issues as a paged list loaded from "/serviceWorkOrderList",
 * with pull-to-refresh and load-more. The shared pageIndex drives everything: first load and
 * refresh reset it to the first page, load-more increments it, and each response handler checks
 * isFirstPage to decide whether to replace or append rows and which refresh indicator to finish.
 * Tapping a row opens OnLinePaper for that row's work_id. The hand-over button opens
 * MyIssueSendPaper, and both its callback and a sticky event reload the list from the first page.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

import java.util.regex.Pattern

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.EventNotify
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.view.SevenPlayLoadingView
import net.selvobex.lk.vena.reword.sub_page.charge.view.SevenPlaySinaRefreshView
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper

class MyHistoryPaper : KBasePaper(), View.OnClickListener {
	companion object {
		/**
		 * Number of the first page; pageIndex starts here and every refresh resets to it.
		 */
		const val pageIndexPri = 1
		/**
		 * The title travels in the arguments bundle and is read back in onCreate under the same
		 * "mTitle" key.
		 */
		fun newInstance(mTitle: String) = MyHistoryPaper().apply { arguments = bundleOf("mTitle" to mTitle) }
	}

	private var refreshLayout: TwinklingRefreshLayout? = null
	private var mListView: ListView? = null
	private var mLoading: StateLayout? = null
	private var mTitleTxt: TextView? = null
	private var mTitle = ""
	/**
	 * Page number sent with the next request, and the only state used to tell first-page responses
	 * from appended ones.
	 */
	private var pageIndex = pageIndexPri
	private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mTitle = arguments?.getString("mTitle", "") ?: ""

	}

	/**
	 * Example: after two load-more gestures pageIndex is 3, so the request asks for page 3 with a
	 * page size of 10.
	 */
	private fun doLoadMore() {
		pageIndex += 1
		getWorkOrderList()
	}

	private fun doRefresh() {
		pageIndex = pageIndexPri
		getWorkOrderList()
	}

	override fun onInitView(view: View, savedInstanceState: Bundle?) {
		super.onInitView(view, savedInstanceState)
		mTitleTxt = view.findViewById(R.id.mTitle)
		refreshLayout = view.findViewById(R.id.refreshLayout)
		mLoading = view.findViewById(R.id.mLoading)
		mListView = view.findViewById(R.id.mListView)
		mLoading?.noBackground = true
		mLoading?.mRetryAction = {
			onFirstLoading()
		}
		mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
				_mActivity, R.layout.lk_my_history_fragment_item_list, arrayListOf()
		) {
			override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
				// The order number is trimmed and the description has all whitespace removed. The
				// unread badge shows only when onReadNum is non-empty. The avatar placeholder icon
				// depends on whether the state equals state_handed.
				viewHolder?.setText(R.id.orderNumTv, item?.orderNum?.toString()?.trim())?.setText(R.id.dateTv, item?.date)?.setText(R.id.descriptionTv, replaceBlank(item?.description))?.setText(R.id.stateName, item?.stateName)?.setText(R.id.unReading, item?.onReadNum())?.setVisible(R.id.unReading, !item?.onReadNum().isNullOrEmpty())?.setImageByUrl(R.id.mUserAvatar, item?.avatarImages ?: "", if (item?.state ?: "" == MyHistoryBean.state_handed) R.mipmap.lk_july_service_icon_true else R.mipmap.lk_july_service_icon_false)
			}
		}
		mListView?.adapter = mListViewAdapter
		mListView?.setOnItemClickListener { _, view, i, _ ->
			mListViewAdapter?.getItem(i).let {
				// If getItem returns null, enterMsg still runs and opens the chat page with an
				// empty work id.
				enterMsg(it, view)
			}
		}
		mLoading?.noBackground = true
		mLoading?.mRetryAction = {
			onFirstLoading()
		}
		mTitleTxt?.text = mTitle
		for (mIt in intArrayOf(R.id.mNavBack, R.id.history_hand_over)) {
			view.findViewById<View>(mIt).setOnClickListener(this)
		}
		// Reloads from the first page, so rows already shown are replaced, not appended again.
		EventNotify.instance.with(MyHistoryListBean.To_Refresh).observerSticky(this, true, Observer<String> {
			doRefresh()
		})
		refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
		refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
		refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
			override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
				super.onLoadMore(refreshLayout)
				doLoadMore()
			}

			override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
				super.onRefresh(refreshLayout)
				doRefresh()
			}
		})
		onFirstLoading()
	}

	private fun enterMsg(item: MyHistoryBean?, it: View) {
		// DebouncingUtils rejects rapid repeat taps on the same view, so one tap pushes at most
		// one page.
		if (DebouncingUtils.isValid(it)) {
			start(OnLinePaper.newInstance(mTitle, item?.work_id ?: ""))
		}
	}

	/**
	 * Requests ten rows for the current pageIndex; which callback runs decides how the list and
	 * the refresh layout end up.
	 */
	@SuppressLint("CheckResult")
	private fun getWorkOrderList() {
		"/serviceWorkOrderList".post().addParam("pagesize", 10).addParam("page", pageIndex).asyncObj(ModulesClazz(MyHistoryListBean::class.java)) {
			success {
				handleList(it)
			}
			failure {
				// A first-page error replaces the list with the error state showing the server
				// message; its retry action runs onFirstLoading.
				if (isFirstPage()) {
					mLoading?.setErrorText(it.msg)
					mLoading?.showError()
					refreshLayout?.finishRefreshing()
				} else {
					// On a later page the rows already shown stay. Load-more is switched off while
					// pageIndex keeps its incremented value, so only a refresh resets it.
					refreshLayout?.finishLoadmore()
					refreshLayout?.setEnableLoadmore(false)
				}
			}
			cancel {
				if (isFirstPage()) {
					// A cancelled request is shown as a network problem using the no-network
					// string rather than a server message.
					mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
					mLoading?.showError()
					refreshLayout?.finishRefreshing()
				} else {
					refreshLayout?.finishLoadmore()
					refreshLayout?.setEnableLoadmore(false)
				}
			}
		}
	}

	private fun handleList(it: MyHistoryListBean?) {
		// Only a non-null, non-empty list counts as data; a null body, a null list and an empty
		// list all go to onEmpty.
		if (it?.list != null && !(it.list ?: arrayListOf()).isNullOrEmpty()) {
			mLoading?.showContent()
			onDataFill(it)
			if (isFirstPage()) {
				refreshLayout?.finishRefreshing()
				// A successful first page is what turns refresh and load-more back on after
				// onFirstLoading disabled them.
				refreshLayout?.setEnableLoadmore(true)
				refreshLayout?.setEnableRefresh(true)
			} else {
				refreshLayout?.finishLoadmore()
			}
		} else {
			onEmpty()
		}
	}

	private fun isFirstPage() = pageIndex == pageIndexPri

	private fun onDataFill(it: MyHistoryListBean) {
		when {
			// The first page replaces the adapter's rows, which keeps a refresh from duplicating
			// them; later pages are appended.
			isFirstPage() -> mListViewAdapter?.replace(it.list ?: arrayListOf())
			else -> mListViewAdapter?.addAll(it.list ?: arrayListOf())
		}
	}

	private fun onEmpty() {
		if (isFirstPage()) {
			mLoading?.noBackground = true
			mLoading?.showEmpty()
			refreshLayout?.finishRefreshing()
			refreshLayout?.setEnableLoadmore(false)
			refreshLayout?.setEnableRefresh(true)
		} else {
			// An empty later page is taken as the end of the data. Existing rows stay, and only
			// refresh remains enabled.
			refreshLayout?.finishLoadmore()
			refreshLayout?.setEnableRefresh(true)
			refreshLayout?.setEnableLoadmore(false)
		}
	}

	// Strips all whitespace, tabs and line breaks from the text
	fun replaceBlank(str: String?): String {
		var dest = ""
		if (str != null) {
			// Example: "a b\n\tc" becomes "abc". \s already covers tab, CR and LF, and the empty
			// matches from \s* remove nothing.
			val p = Pattern.compile("\\s*|\t|\r|\n")
			val m = p.matcher(str)
			dest = m.replaceAll("")
		}
		return dest
	}

	override fun getLayoutId(): Int {
		return R.layout.lk_my_history_fragment
	}


	override fun onClick(v: View?) {
		when (v?.id) {
			// The back button pops this page off the stack without debouncing.
			R.id.mNavBack -> pop()
			R.id.history_hand_over -> {
				if (DebouncingUtils.isValid(v)) {
					MyIssueSendPaper.newInstance(mTitle).apply {
						// When the send page notifies, the list is fetched again from the first page.
						onNotify = { doRefresh() }
					}.let {
						start(it)
					}
				}
			}

		}
	}

	/**
	 * The loading state, with refresh and load-more both disabled until a response arrives. Only a
	 * response that reaches handleList re-enables them.
	 */
	private fun onFirstLoading() {
		mLoading?.showLoading()
		pageIndex = pageIndexPri
		refreshLayout?.setEnableLoadmore(false)
		refreshLayout?.setEnableRefresh(false)
		getWorkOrderList()
	}
}
