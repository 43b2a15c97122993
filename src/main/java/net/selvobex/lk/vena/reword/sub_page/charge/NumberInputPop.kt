/*
 * Shows a bottom popup with one number field whose rules depend on mType. CusMoney allows decimals
 * through MoneyInputFilter up to 10^10, and GoodsNum caps whole numbers at 10^6. Set mType and
 * mSelectedItem before creation. The field's starting value comes from the selected item.
 * Confirming copies the field into text and then dismisses. Hiding the keyboard also dismisses,
 * and in that case text is left unchanged.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import com.lxj.xpopup.core.BottomPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem
import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.lk_cus_money_input_pop
    }

    /**
     * A value of 1 means no positive keyboard height has been seen yet, so an early report of 0
     * does not close the popup.
     */
    private var lastHeight = 1
    private var mInput: EditText? = null
    private var mSureTv: View? = null

    private fun textValue(): String = mInput?.text?.toString() ?: ""

    var mSelectedItem: ChargeItem? = null
    var text = ""

    var mType = CusMoney

    override fun onCreate() {
        super.onCreate()

        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)

        if (mType == CusMoney) {
            //小数
            val filters = MoneyInputFilter(maxInput = 10.0.pow(10))
            mInput?.filters = arrayOf(filters)
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            // This local shadows the text property, which only changes on confirm. A zero custom
            // amount shows an empty field instead.
            val text = if (mSelectedItem?.isCusMoneyZero() == true)
                ""
            else
                mSelectedItem?.mCusMoney ?: ""

            mInput?.setText(text)
            mInput?.setSelection(text.length)
        } else if (mType == GoodsNum) {
            //整数
            val filters = MaxValueInputFilter(10.0.pow(6).toInt())
            mInput?.filters = arrayOf(filters)
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            val text = mSelectedItem?.goodsNumText() ?: ""
            mInput?.setText(text)
            mInput?.setSelection(text.length)
        }


        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }
    }

    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        // For example, the heights 0, 700, 0 dismiss only on the last report.
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) lastHeight = mHeight
    }

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }
}
