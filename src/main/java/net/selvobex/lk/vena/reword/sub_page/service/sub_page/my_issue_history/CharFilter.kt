package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**
 * Input filters of the issue form.
 */
object CharFilter {

    /**
     * Passes the issue text through unchanged (returning null keeps what was typed).
     */
    @JvmStatic
    fun issueInputFilter(): InputFilter = InputFilter { _, _, _, _, _, _ -> null }
}
