/*
 * Builds a horizontal label from two styleable strings and spreads the characters of a CJK-only
 * text evenly across the width. The init block reads mTextViewTxt and mTextViewEndTxt before
 * applySpacing runs, because applySpacing builds its child views from them and adds no children
 * when the main text is empty. For an all-CJK text each character gets its own TextView, with a
 * weight-1 spacer between neighbours, and the end text is joined to the last character so the two
 * stay together; any other text becomes a single TextView.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.selvobex.lk.vena.R

class ChangeTextViewSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    private var mTextViewTxt: String = ""
    private var mTextViewEndTxt: String = ""
    init {
        orientation = HORIZONTAL
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace)
        mTextViewTxt = typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
        mTextViewEndTxt = typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
        typedArray.recycle()
        applySpacing(context, attrs)
    }

    private fun applySpacing(
        context: Context,
        attrs: AttributeSet?,
    ) {
        if (mTextViewTxt.isEmpty()) return
        // E.g. main text 姓名 with end text ":" gives the children 姓, spacer, 名:, so the spare width
        // goes to the spacer and the characters sit at opposite ends.
        if (isAllChinese(mTextViewTxt)) {
            for (index in mTextViewTxt.indices) {
                // Each child TextView is built from the same attrs, so the text styling set on
                // this view in XML is read again by every child.
                val textView = TextView(context, attrs)
                if (index != mTextViewTxt.length - 1) {
                    textView.text = mTextViewTxt[index].toString()
                } else {
                    textView.text = StringBuilder(mTextViewTxt[index].toString()).append(mTextViewEndTxt)
                }
                addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                if (index != mTextViewTxt.length - 1) {
                    addView(View(context), LayoutParams(0, 1, 1f))
                }
            }
        } else {
            val textView = TextView(context, attrs)
            textView.text = StringBuilder(mTextViewTxt).append(mTextViewEndTxt)
            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun isAllChinese(str: String): Boolean {
        // Only leading and trailing whitespace is trimmed; inner spaces are accepted, and in the
        // spaced layout each one becomes its own child.
        for (charStr in str.trim()) {
            if (charStr != ' ' && !charStr.isChinese()) {
                return false
            }
        }
        return true
    }

    private fun isEnglish(charaString: String): Boolean {
        return charaString.matches(Regex("^[a-zA-Z]*"))
    }

    private fun Char.isChinese(): Boolean {
        // These are the CJK Unified Ideographs range up to U+9FA5 and the Extension A block.
        return this in '\u4E00'..'\u9FA5' || this in '\u3400'..'\u4DBF'
    }
}
