/*
 * Fills the popup body with the full message text and a grid that loads one image per media URL,
 * with no item limit. The close text calls onClose, which showPop sets to dismiss its PopupWindow.
 * setData is called once per new popup instance, and it hides the image area when the bean has no
 * media.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(context: Context, attrs: AttributeSet?
= null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

	init {
		inflate(R.layout.lk_on_line_msg_list_header_two_pop, true)
	}

	private val closeText: TextView = findViewById(R.id.main_close_text)
	private val mExtraFra: View = findViewById(R.id.main_extraFra)
	private val mExtra: XGridLayout = findViewById(R.id.main_extra)
	private val mTitleTxt: TextView = findViewById(R.id.mTitleTxt)

	private val mExtraAdapter: CommAdapter<String>

	/**
	 * When no callback is set, a tap on the close text does nothing.
	 */
	var onClose: (() -> Unit)? = null

	init {
		mExtraAdapter = object : CommAdapter<String>(context, R.layout.lk_on_line_msg_list_header_two_sub_pop) {
			override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
				// A null item becomes an empty string and whitespace is trimmed. The load result
				// is only logged.
				holder?.setImgNet(R.id.mImag, (item ?: "").trim(), object : ImgLoaderCallback {
					override fun onError(e: Exception?) {
						Log.d(TAG, "onError: " + e?.message)
					}

					override fun onSuccess() {
						Log.d(TAG, "onSuccess: " + "position" + position)
					}
				})
			}
		}
		mExtra.setAdapter(mExtraAdapter)
		// Int.MAX_VALUE removes the grid's item cap, so every media entry is shown.
		mExtra.setMaxItem(Int.MAX_VALUE)

		closeText.setOnClickListener { doClose() }
	}

	private fun doClose() {
		onClose?.invoke()
	}

	fun setData(info: OnLineBean?) {
		mTitleTxt.text = info?.content ?: ""
		val list = info?.mediaLs() ?: listOf()
		mExtraAdapter.replaceAll(list)

		// The image area is only ever hidden here, which is enough because each popup is built
		// fresh.
		if (list.isEmpty()) {
			mExtraFra.visibility = GONE
		}
	}

	companion object {
		private const val TAG = "OnLineMsgListHeaderTwoP"
	}

}
