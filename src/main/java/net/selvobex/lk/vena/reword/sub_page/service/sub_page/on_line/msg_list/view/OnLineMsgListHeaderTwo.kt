/*
 * Renders a header showing the queue text, the message content and one numbered label per
 * attachment, and opens a popup with the full content on tap. picEmpty and textViewLines are
 * shared by upData, the line-count callback and doOpen. The visibility of the open text is
 * recomputed from both values on either path, because the line count may arrive only after layout,
 * later than upData. showPop passes the stored info to a new OnLineMsgListHeaderTwoPop laid over
 * mContentFra. onFixed and upDataState restyle this header and swap visibility with another
 * instance.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.blankj.utilcode.util.SizeUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean

/**
 * Header showing the queue state, the message text and its attachments;
 * tapping it opens the full content in a popup.
 */
class OnLineMsgListHeaderTwo @JvmOverloads constructor(context: Context, attrs: AttributeSet? =
		null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

	/**
	 * The layout must be inflated first, because the property initializers below run after this
	 * block and call findViewById.
	 */
	init {
		inflate(R.layout.lk_on_line_msg_list_header_two, true)
	}

	private val headerRoot: android.view.View = findViewById(R.id.headerRoot)
	private val mContentFra: android.view.View = findViewById(R.id.mContentFra)
	private val mWaitingTxt: android.widget.TextView = findViewById(R.id.mWaitingTxt)
	private val openText: android.widget.TextView = findViewById(R.id.main_open_text)
	private val mExtraFra: android.view.View = findViewById(R.id.main_extraFra)
	private val mExtra: net.selvobex.lk.vena.funds.components.xview.XGridLayout = findViewById(R.id.main_extra)
	private val mTitleTxt: LineTextView = findViewById(R.id.mTitleTxt)
	/**
	 * Assigned in the second init block, which runs after the views are found.
	 */
	private val mExtraAdapter: CommAdapter<String>

	private var picEmpty: Boolean = false
	/**
	 * Starts at 1, so if there are no attachments the open text stays hidden until a real line
	 * count arrives.
	 */
	private var textViewLines: Int = 1

	private var info: OnLineBean? = null

	init {
		// Can fire after upData once the text is laid out, so it applies the same rule as upData.
		mTitleTxt.setLineCountChange { lineCount ->
			textViewLines = lineCount
			if (picEmpty && lineCount <= 1) {
				openText.visibility = GONE
			} else {
				openText.visibility = VISIBLE
			}
		}

		mExtraAdapter = object : CommAdapter<String>(context, R.layout.lk_on_line_msg_list_header_two_sub) {
			override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
				// The label uses a 1-based index and ignores the item, so position 0 shows "1".
				holder?.setText(R.id.text, LKAccording.getContext().getString(R.string.lk_july_extra_file, (position + 1).toString()))
			}

		}
		mExtra.setAdapter(mExtraAdapter)

		openText.setOnClickListener { doOpen() }

		mContentFra.setOnClickListener { doOpen() }
	}

	private fun doOpen() {
		// With no attachments and at most one text line there is nothing more to show.
		if (picEmpty && textViewLines <= 1) return
		showPop()
	}

	private fun showPop() {
		val pop = OnLineMsgListHeaderTwoPop(context)
		pop.setData(info)
		// The popup matches mContentFra's width, and its height wraps the content.
		val window = PopupWindow(pop, mContentFra.width, WindowManager.LayoutParams.WRAP_CONTENT)
		pop.onClose = {
			window.dismiss()
		}

		window.isOutsideTouchable = true
		window.isTouchable = true
		// Outside touches dismiss the window only when a background drawable is set.
		window.setBackgroundDrawable(ColorDrawable())

		window.animationStyle = android.R.style.Animation_Toast

		// A vertical offset of minus the height aligns the popup's top with mContentFra's top, so
		// a 120 px frame gives -120 and the popup covers the frame instead of dropping below it.
		window.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
	}

	fun contentFraHeight(): Int {
		return mContentFra.height
	}

	/**
	 * Hides the waiting text, paints the background black and sets 16 dp of horizontal padding
	 * with no vertical padding.
	 */
	fun onFixed() {
		mWaitingTxt.visibility = GONE
		headerRoot.setBackgroundResource(R.color.lk_black)
		val dp2px = SizeUtils.dp2px(16F)
		headerRoot.setPadding(dp2px, 0, dp2px, 0)
	}

	fun upData(info: OnLineBean?) {
		this.info = info
		// The waiting text is hidden only for a non-null bean that is not waiting, and nothing
		// here shows it again.
		if (info != null && !info.onWaiting()) {
			mWaitingTxt.visibility = GONE
		}
		mWaitingTxt.text = info?.queueContent ?: ""
		mTitleTxt.text = info?.content ?: ""
		val list = info?.mediaLs() ?: listOf()
		mExtraAdapter.replaceAll(list)
		// Caps the grid at the attachment count.
		mExtra.setMaxItem(list.size)

		picEmpty = list.isEmpty()
		if (picEmpty) {
			mExtraFra.visibility = GONE
		} else {
			mExtraFra.visibility = VISIBLE
		}

		if (picEmpty && textViewLines <= 1) {
			openText.visibility = GONE
		} else {
			openText.visibility = VISIBLE
		}
	}

	/**
	 * Shows this header and hides the target, or does nothing if that state already holds. With a
	 * null target, only this header becomes visible.
	 */
	fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
		if ((mHeaderTarget?.visibility == View.INVISIBLE || mHeaderTarget?.visibility == View.GONE) && this.visibility == VISIBLE) {
			return
		}
		mHeaderTarget?.visibility = View.INVISIBLE
		this.visibility = VISIBLE
	}

}
