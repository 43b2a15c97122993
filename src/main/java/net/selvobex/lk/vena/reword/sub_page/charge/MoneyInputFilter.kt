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

            // Refuses input after the point that would make the fraction longer than digits. For
            // example, with "1.23" and digits 2, a digit typed anywhere after the point is refused.
            if (dstart > destText.indexOf(POINTER) &&
                destText.length - (dend - dstart) + sourceText.length - destText.indexOf(POINTER) - 1 > digits
            ) {
                return dest?.subSequence(dstart, dend) ?: ""
            }
        }

        // Checks the text as it would read after the edit, e.g. "12." plus "5" is 12.5; a second
        // point (a pasted "1.5" into "2.3") is no number and is refused.
        val inputNumber = destText.replaceRange(dstart, dend, sourceText).toDoubleOrNull() ?: return ""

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

        return sourceText
    }

}
