/*
 * Builds the text an edit would produce and lets the edit through only if that text is all digits
 * and at most maxValue.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * 只允许输入数字，且结果不大于 maxValue
 */
class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val input = source?.subSequence(start, end)?.toString() ?: return null
        if (input.any { !it.isDigit() }) return ""
        val destText = dest?.toString() ?: ""
        val result = destText.substring(0, dstart) + input + destText.substring(dend)
        if (result.isEmpty()) return null
        // With max 100, "12" plus "3" gives 123, which is rejected; more digits than a Long holds
        // are rejected too.
        val value = result.toLongOrNull() ?: return ""
        return if (value > maxValue) "" else null
    }
}
