/*
 * A text view whose paint always draws synthetic bold, set once at construction.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FakeBoldText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    init {
        paint.isFakeBoldText = true
    }
}
