/*
 * Builds a searchable country-code list from the locales the runtime reports, groups it by first
 * letter and reports the row the user taps. mCountryCodeLs holds every parsed entry and mList
 * holds the rows shown. onParseList and onSearch both refill mList through onSorted, which orders
 * the entries, marks the first entry of each letter group and updates the floating letter label.
 * initView wires the views and the adapter to mList, parses the list and scrolls to
 * mCurrentCountryCode. A tap passes the row to the callback and, when isAutoDis is set, removes
 * the panel.
 */
package net.selvobex.lk.vena.util.country_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.util.PinyinConverter
import java.util.Locale

class CountryCodePanelViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {

    private var mAnchor: View? = null
    private var mLetterText: TextView? = null
    private var mSearchTv: EditTextWithDelete? = null
    private var mCountryList: ListView? = null

    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null

    /**
     * The full parsed set that every search filters from; because it is a set, entries that are
     * equal under CountryCodingV2's equality are kept once.
     */
    private val mCountryCodeLs = mutableSetOf<CountryCodingV2>()

    /**
     * The adapter's backing list, handed over in initView; it is only cleared and refilled in
     * place, since assigning a new list would leave the adapter showing the old one.
     */
    private var mList = mutableListOf<CountryCodingV2>()

    private var callback: (( updateCountryCode: CountryCodingV2) -> Unit)? = null

    /**
     * Read by initView for the starting scroll position and by onConvert on each bind; rows match
     * it on code alone.
     */
    var mCurrentCountryCode: CountryCodingV2? = null

    /**
     * When true, a row tap also calls removeFromParent; a host that dismisses the panel itself
     * sets this to false.
     */
    var isAutoDis = true
    var anchorHeight = 0

    /**
     * Turns each available Locale into an entry and skips locales for which JCountryUtils gives no
     * code. It then appends the sorted set to mList and refreshes the adapter.
     */
    private fun onParseList() {
        mCountryCodeLs.clear()
        for (locale in Locale.getAvailableLocales()) {
            val countryCode = JCountryUtils.getCountryCodeByLanguage(locale) ?: ""
            val displayName = locale.displayCountry
            val englishName = locale.getDisplayCountry(Locale.US)
            val regionCode = locale.country
            if (countryCode == "")
                continue
            mCountryCodeLs.add(
                CountryCodingV2(
                    countryCode,
                    regionCode,
                    englishName,
                    displayName
                )
                    .apply {
                        // The group letter is the first character of the PinyinConverter result
                        // for the trimmed name; an empty result throws here, and the try block in
                        // initView catches it.
                        firstLetter = PinyinConverter.onConverter(countryName.trim()).let { it[0] }.toString()
                    }
            )
        }
        mList.addAll(onSorted(mCountryCodeLs))
        Log.d(TAG, "onParseList: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Binds one row: the name, with the first occurrence of each related keyword coloured
     * lk_cs_line, plus the code, the flag text and the group letter; code and name turn lk_cs_line
     * when the row's code equals the current one, and white otherwise.
     */
    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {
        viewHolder?.apply {
            // The in-row letter header shows only on group heads after position 0, because the
            // floating mLetterText already shows the first row's letter.
            setText(
                R.id.tv_name, JssSpannableString(mContext, item?.countryName ?: "")
                    .apply {
                        item?.relatedKeyWord?.forEach {
                            first(it).textColor(R.color.lk_cs_line)
                        }
                    }
            )
                ?.setText(R.id.tv_code, item?.onCode)
                ?.setText(R.id.iv_flag_tv, item?.flagUnicode)
                ?.setText(R.id.mLeText, item?.onFirstLetter)
                ?.setTextColor(
                    R.id.tv_code, ContextCompat.getColor(
                        mContext,
                        if (item?.code == mCurrentCountryCode?.code) R.color.lk_cs_line else R.color.lk_white
                    )
                )
                ?.setTextColor(
                    R.id.tv_name, ContextCompat.getColor(
                        mContext,
                        if (item?.code == mCurrentCountryCode?.code) R.color.lk_cs_line else R.color.lk_white
                    )
                )
                ?.setVisible(R.id.mLeText, item?.mGroupHead != null && position > 0)

        }
    }

    /**
     * Filters the full set rather than the current results, so deleting characters widens the list
     * again. Every entry gets keyWord before compared decides whether it stays. The matches are
     * then re-sorted, so group heads reflect only the rows shown.
     */
    private fun onSearch() {
        var keyWord = mSearchTv?.textString ?: ""
        keyWord = keyWord.trim()
        Log.d(TAG, "onSearch: $keyWord")
        mList.clear()
        val codeLs = mutableListOf<CountryCodingV2>()
        mCountryCodeLs.forEach {
            it
                .apply { this.keyWord = keyWord }
                .takeIf { it.compared(keyWord) }
                ?.let(codeLs::add)
        }
        mList.addAll(onSorted(codeLs))
        Log.d(TAG, "onSearch: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Sorts a copy and leaves the caller's collection in its order, but it writes mGroupHead on
     * the shared entries, so the latest call decides which rows show a header.
     */
    private fun onSorted(mCountryCodeLs: Collection<CountryCodingV2>): Collection<CountryCodingV2> {
        val codeLs = mutableListOf<CountryCodingV2>().apply { addAll(mCountryCodeLs) }
        if (codeLs.size > 1)
            codeLs.sortBy { it.firstLetter }
        var cachedCode: CountryCodingV2? = null
        codeLs.forEach { code ->
            code.apply {
                // cachedCode starts as null and compares as "", so the first entry is a head
                // unless its letter is empty. Each head gets mGroupHead set to itself and every other
                // entry null; for letters A, A, B the first A and the B are marked.
                if (onFirstLetter != (cachedCode?.onFirstLetter ?: ""))
                    mGroupHead = this
                        .also { cachedCode = it }
                else mGroupHead = null
            }
        }
        val firstCode = codeLs
            .takeIf(Collection<CountryCodingV2>::isNotEmpty)
            ?.get(0)
        // An empty result leaves firstCode null, which hides the floating letter.
        if (firstCode?.mGroupHead != null) {
            mLetterText?.visibility = View.VISIBLE
            mLetterText?.text = firstCode.onFirstLetter
        } else {
            mLetterText?.visibility = View.GONE
        }
        return codeLs
    }

    override fun getLayoutId(): Int = R.layout.lk_country_code_panel

    override fun initView() {
        mAnchor = mContentView?.findViewById(R.id.mAnchor)
        mLetterText = mContentView?.findViewById<TextView?>(R.id.mLetterText)?.apply {
            visibility = View.GONE
        }
        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)
        mAdapter = object : CommonListviewAdapter<CountryCodingV2>(
            mContext,
            R.layout.lk_item_country,
            mList
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: CountryCodingV2?,
                position: Int
            ) {
                onConvert(viewHolder, item, position)
            }
        }
        mCountryList?.adapter = mAdapter
        // Asks the keyboard for a search action key and for no full-screen editor in landscape.
        mSearchTv?.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH
        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }
        // Hides the keyboard and searches again; returning true consumes the action.
        mSearchTv?.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    mSearchTv?.takeIf { true }?.let { KeyboardUtils.hideSoftInput(it) }
                    onSearch()
                    true
                }
                else -> false
            }
        }

        // A failure while parsing or choosing the position is printed and skipped, so the list
        // keeps what was filled so far and the listeners below are still attached.
        try {
            onParseList()
            // falls through to mList.size when the current code is not in the list, and the list
            // then opens at the top
            var selection = 0
            // Counts the rows before the matching one; a match at the fourth row gives 3.
            for (code in mList) {
                if (code.code == mCurrentCountryCode?.code)
                    break
                selection++
            }
            mCountryList?.setSelection(if (selection < mList.size) selection else 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        mCountryList?.onItemClickListener = this
        // Keeps the floating letter label in step with the first visible row as the list scrolls.
        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Skips the update when no rows are visible, such as after a search with no
                // matches.
                if (visibleItemCount > 0) {
                    //通过第一个可见item的position来获取此时ListView显示的是第几组
                    val group: CountryCodingV2? = firstVisibleItem.let { mAdapter?.getItem(it) }
                    mLetterText?.text = group?.onFirstLetter
                }
            }
        })

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams()
            .apply {
                // The panel fills its parent in both directions.
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = FrameLayout.LayoutParams.MATCH_PARENT
            }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes mList, the same list the adapter shows, so a tap on a filtered list
        // returns the entry that was tapped.
        callback?.invoke(mList[position])
        if (isAutoDis)
            removeFromParent()
    }

    /**
     * Gives the top anchor the status bar height so the content starts below it; the params are
     * assigned back so that the view lays out again.
     */
    fun onStatusBar(mStatusBarHeight: Int) {
        mAnchor?.run {
            val layoutParams = this.layoutParams
            layoutParams?.height = mStatusBarHeight
            this.layoutParams = layoutParams
        }
    }

    fun onKeyboardHeightChange(height: Int) {
    }

    fun setCallback(callback: ((updateCountryCode: CountryCodingV2) -> Unit)?) {
        this.callback = callback
    }

    companion object {
        private const val TAG = "CountryCodePanelViewHol"
    }
}
