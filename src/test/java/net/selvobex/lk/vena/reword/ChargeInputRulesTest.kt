/*
 * Checks, key by key, what the top-up form's number inputs accept from the user. The helpers build
 * a bare EditText whose only filter is the one under test. typed appends each key at the end.
 * edited first types the text and then replaces a chosen range. Each expected string is the text
 * left after the filter has kept, cut or refused each insertion.
 */
package net.selvobex.lk.vena.reword

import android.text.InputFilter
import android.widget.EditText
import net.selvobex.lk.vena.reword.sub_page.charge.MaxValueInputFilter
import net.selvobex.lk.vena.reword.sub_page.charge.MoneyInputFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The top-up form's number pop: what a custom amount and a pack count accept, key by key. */
@RunWith(RobolectricTestRunner::class)
class ChargeInputRulesTest {

    /**
     * Each key is inserted at the current end of the text, so the filter sees one insertion per
     * key, just as for a user typing. The returned string is whatever survived all the inserts.
     */
    private fun typed(filter: InputFilter, vararg keys: String): String {
        val field = EditText(RuntimeEnvironment.getApplication()).apply { filters = arrayOf(filter) }
        keys.forEach { field.text.insert(field.text.length, it) }
        return field.text.toString()
    }

    @Test
    fun customAmountTakesOnePointTwoDecimalsAndNoMoreThanTheMaximum() {
        val money = MoneyInputFilter(maxInput = 1e10)
        // A leading point comes out as "0.", and the two fives follow it. The third five is
        // refused because only two decimals are allowed.
        assertEquals("0.55", typed(money, ".", "5", "5", "5"))
        // A zero followed by a digit does not become "05". The filter inserts the point, which
        // gives "0.5".
        assertEquals("0.5", typed(money, "0", "5"))
        // The second point is dropped, so "3" lands after the first one.
        assertEquals("12.3", typed(money, "1", "2", ".", ".", "3"))
        // The letter and the minus sign are refused, and only the digit is kept.
        assertEquals("7", typed(money, "a", "-", "7"))
        assertEquals("0.0", typed(money, ".", "0", "0"))
        assertEquals("0.01", typed(money, ".", "0", "1"))
        // After "100" the next "1" would make 1001, which is above maxInput of 100, so that key is
        // refused.
        assertEquals("100", typed(MoneyInputFilter(maxInput = 100.0), "1", "0", "0", "1"))
    }

    /** [text] typed key by key, then [key] put over the characters [from] until [to] (a cursor when equal). */
    private fun edited(filter: InputFilter, text: String, from: Int, to: Int, key: String): String {
        // Same bare field as in typed. The text is typed one character at a time first, so the
        // filter already holds its state before the replace.
        val field = EditText(RuntimeEnvironment.getApplication()).apply { filters = arrayOf(filter) }
        text.forEach { field.text.insert(field.text.length, it.toString()) }
        field.text.replace(from, to, key)
        return field.text.toString()
    }

    @Test
    fun editingInsideTheAmountReplacesTheSelectionAndKeepsTheMaximum() {
        val money = MoneyInputFilter(maxInput = 100.0)
        // Replacing "12" with "5" gives 5.3, which is within 100, so the edit is accepted.
        assertEquals("5.3", edited(money, "12.3", 0, 2, "5"))
        // A 9 at the front would give 912.5, above 100, so the text stays as it was.
        assertEquals("12.5", edited(money, "12.5", 0, 0, "9"))
        // Pasting "1.5" in front would put a second point into the text, so the whole insertion is
        // refused.
        assertEquals("2.3", edited(money, "2.3", 0, 0, "1.5"))
    }

    @Test
    fun packCountTakesDigitsUpToAMillion() {
        val count = MaxValueInputFilter(1_000_000)
        // Seven digits reach exactly 1,000,000 and are kept. The eighth zero would give ten
        // million, so it is dropped.
        assertEquals("1000000", typed(count, "1", "0", "0", "0", "0", "0", "0", "0"))
        assertEquals("12", typed(count, "1", ".", "-", "2"))
        // The single twenty-digit insertion is refused as a whole. The later "99" is then accepted
        // on its own.
        assertEquals("99", typed(count, "99999999999999999999", "99"))
    }
}
