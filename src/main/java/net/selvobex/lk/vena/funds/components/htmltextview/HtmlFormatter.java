/*
 * Static helper that turns a builder's HTML into a Spanned in legacy mode, with trailing
 * whitespace stripped.
 */
package net.selvobex.lk.vena.funds.components.htmltextview;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/** Turns server HTML (FAQ answers, top-up descriptions) into text for a TextView. */
public class HtmlFormatter {

    private HtmlFormatter() {
    }

    /** Null HTML gives empty text; the blank lines Html appends after the last block are cut. */
    public static Spanned formatHtml(HtmlFormatterBuilder builder) {
        String html = builder.getHtml() == null ? "" : builder.getHtml();
        // No TagHandler is passed, so Html drops tags it does not know.
        Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, builder.getImageGetter(), null);
        int end = spanned.length();
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        // The copied range keeps the spans inside it, e.g. "Hi\n\n" of length 4 gives end 2 and
        // the text "Hi".
        return new SpannableStringBuilder(spanned, 0, end);
    }
}
