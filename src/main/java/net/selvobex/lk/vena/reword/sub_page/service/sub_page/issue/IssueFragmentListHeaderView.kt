/*
 * Keeps a per-user history of IssueSearchBean entries and shows them as tappable titles in a flow
 * layout. On construction it loads the saved JSON list from ACache into the adapter and into the
 * duplicate-check set. addTag puts new entries in front, and tapping an entry hands it to
 * onItemClick. The list is written back to the cache when the view detaches, and the clear button
 * empties the cache, the adapter and the set together.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils

import ikidou.reflect.TypeBuilder

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XFlowLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ACache
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueSearchBean

class IssueFragmentListHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle),
    View.OnClickListener {
    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    // string forms of the entries already in the history, used to skip duplicates
    private val hashSet = HashSet<String>()
    private val mContent: View
    private val mRecyclerView: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>

    var onItemClick: ((IssueSearchBean?) -> Unit)? = null

    init {
        inflate(context, R.layout.lk_issue_fragment_list_header_view, this)

        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        // Each row shows the entry's title and, when tapped, passes that entry to onItemClick.
        mAdapter = object : CommAdapter<IssueSearchBean>(context, R.layout.lk_issue_fragment_list_header_view_item) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.setText(R.id.mTextView, item?.title)?.setOnClickListener { onItemClick?.invoke(item) }
            }
        }
        mRecyclerView.setAdapter(mAdapter)

        // If the stored history can't be read or parsed, the error is printed and the header
        // starts empty.
        try {
            getFromHistory()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // With no history, the whole content area is hidden until addTag adds an entry.
        if (0 >= mAdapter.data.size) {
            mContent.visibility = GONE
        }

        intArrayOf(R.id.mClear).forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    private fun getFromHistory() {
        // The list element type is built explicitly with TypeBuilder, so that Gson creates
        // IssueSearchBean objects rather than untyped maps.
        GsonUtils.fromJson<MutableList<IssueSearchBean>>(ACache.get().getAsString(saveTag()),
            TypeBuilder
                .newInstance(MutableList::class.java)
                .beginSubType(IssueSearchBean::class.java)
                .endSubType().build()
        )
            .let { list ->
                mAdapter.replaceAll(list)

                list!!.forEach {
                    // Filling the set with the loaded entries makes addTag reject items that are
                    // already in the saved history.
                    hashSet.add(it.toString())
                }
            }
    }

    private fun onSave() {
        ACache.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    /**
     * Keyed by user id, so each account has its own history; for example user id 42 gives
     * "IssueFragmentListHeader-42".
     */
    private fun saveTag() = "IssueFragmentListHeader-" + AuthInfo.getUserid()

    fun addTag(mBean: IssueSearchBean?) {
        if (null == mBean) {
            return
        }

        // Two entries count as duplicates only when their toString results match; a duplicate is
        // dropped and keeps its old position.
        if (!hashSet.add(mBean.toString())) {
            return
        }

        // New entries go first, so the newest search is shown at the start of the list.
        if (mAdapter.data.size > 0) {
            mAdapter.addFirst(mBean)
        } else {
            mAdapter.add(mBean)
        }

        mContent.visibility = VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // Overwrites the stored history at once, while additions are persisted only by
                // onSave when the view detaches.
                ACache.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()

                mContent.visibility = GONE
            }

            else -> {
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Saves whatever the adapter holds at this moment, including entries added since the view
        // was created.
        onSave()
    }
}
