package net.selvobex.lk.vena.reword.sub_page.charge

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

/**
 * Limits decimal input to digits fractional places and to values no greater than maxInput.
 */
class MoneyInputFilter(
    private val digits: Int = POINTER_LENGTH,
    private val maxInput: Double = MAX_VALUE.toDouble()
) :
    InputFilter {

    companion object {
        private const val POINTER_LENGTH = 2
        private const val MAX_VALUE = Int.MAX_VALUE
        private const val POINTER = "."
        private const val ZERO = "0"
    }

    private val mPattern = Pattern.compile("([0-9]|\\.)*")

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
        val sourceText = source.toString()
        val destText = dest.toString()

        if (TextUtils.isEmpty(sourceText)) return ""

        val matcher = mPattern.matcher(sourceText)
        if (!destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return ""
            } else if ((POINTER.contentEquals(source) || ZERO.contentEquals(source)) && TextUtils.isEmpty(destText)) {
                // Typing "." or "0" into an empty field gives "0.", so the value always starts
                // with a leading zero.
                return "0."
            }
        } else {

            if (!matcher.matches()) {
                return ""
            } else if (POINTER.contentEquals(source)) {
                // A second decimal point is rejected.
                return ""
            }

            // Refuses input once the fraction is full. For example, with "1.23" and digits 2, the
            // cursor at 4 is 3 places past the point.
            if (dend - destText.indexOf(POINTER) > digits) {
                return dest?.subSequence(dstart, dend) ?: ""
            }
        }

        // Checks dest followed by source, e.g. "12." plus "5" is 12.5.
        val inputNumber = (destText + sourceText).toDouble()

        if (inputNumber > maxInput) {

            return if (destText.indexOf(POINTER) >= 0) {
                ""
            } else {
                dest?.subSequence(dstart, dend) ?: ""
            }
        }

        val length = dend - destText.indexOf(POINTER)
        // A zero value may not fill the last decimal place. For example, "0.0" cannot take another
        // "0", but "0.01" is accepted.
        if (inputNumber <= 0 && length >= digits) return ""

        return StringBuilder().append(dest?.subSequence(dstart, dend) ?: "").append(sourceText).toString()
    }

}
