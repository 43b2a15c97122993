/*
 * Shows saved AuthUser accounts in a panel list, each row with its own delete button. initView
 * copies the accounts the subclass supplies into a local list that backs an ArrayAdapter. Row
 * clicks and deletions are reported by position through the onAction and onItemDeleteAction
 * callbacks, which callers assign.
 */
package net.selvobex.lk.vena.access.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.data_config.AuthUser

abstract class HistoryAccountViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context,mParentView),AdapterView.OnItemClickListener{

    private var mListView:ListView ?= null

    /**
     * Backing list shared with the adapter; ArrayAdapter.remove edits it in place.
     */
    private val mLs = mutableListOf<AuthUser>()


    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null

    // 外部读取列表数据
    abstract fun onAccountList(): List<AuthUser>

    override fun getLayoutId(): Int {
        return R.layout.lk_july_history_account_view_holder
    }

    override fun initView() {

        mListView = mContentView?.findViewById(R.id.mListView)
        // This appends rather than replaces, so every run of initView adds the accounts again.
        mLs.addAll(onAccountList())

        mArrayAdapter = object : ArrayAdapter<AuthUser>(mContext,R.layout.lk_july_login_option_item,R.id.login_oi_tv, mLs){
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val inflate = super.getView(position, convertView, parent)
                val textview = inflate.findViewById<TextView>(R.id.login_oi_tv)

                // A null user name shows as an empty row.
                textview.text = mLs[position].getUser() ?: ""

                inflate.findViewById<View>(R.id.img_login_delete).setOnClickListener { onDelete(position) }


                return inflate
            }
        }

        mListView?.adapter = mArrayAdapter

        mListView?.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    // 点击行数据监听
    var onAction: ((Int)->Unit)? = null

    var onItemDeleteAction: ((Int)->Unit)? = null

    /**
     * The callback gets the index from before removal: deleting row 1 of 3 leaves 2 rows and
     * passes 1.
     */
    private fun onDelete(position: Int){
        mArrayAdapter?.remove(mArrayAdapter?.getItem(position))
        onItemDeleteAction?.invoke(position)
    }

    // 视图宽高
    var mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT
    var mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Applies mViewWidth and mViewHeight over the base params as they stand when this is called.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = mViewWidth;height = mViewHeight
        }
    }
}
