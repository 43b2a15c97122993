/*
 * A FrameLayout that reads a button type and a corner radius from GFrameBtn attributes at
 * construction, then keeps btnType in step with its selected state.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import net.selvobex.lk.vena.R

class KFrameBtn @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var btnType = 0

    private var mRadius = 0f

    /**
     * Selection overrides any btn_type from XML: true gives btn_Type_on_fill and false gives
     * btn_Type_out_line. The field is updated before super runs.
     */
    override fun setSelected(selected: Boolean) {
        this.btnType = if (selected) { // 点击之后
            btn_Type_on_fill
        } else { // 默认
            btn_Type_out_line
        }
        super.setSelected(selected)
    }

    init {

        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GFrameBtn)

        btnType = obtainStyledAttributes.getInt(R.styleable.GFrameBtn_btn_type, btnType)
        // The radius is read as a pixel size with a default of 0 and stored as a float.
        mRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.GFrameBtn_btn_radius, 0) * 1f

        obtainStyledAttributes.recycle()
    }

    companion object {
        /**
         * 默认
         */
        const val btn_Type_out_line = 0

        /**
         * 选中
         */
        const val btn_Type_on_fill = 1
    }
}
