/*
 * Mutable holder of formatHtml's two inputs. The setters return this so both can be set in one
 * chained expression, and either may be left null.
 */
package net.selvobex.lk.vena.funds.components.htmltextview;

import android.text.Html;

/** What {@link HtmlFormatter#formatHtml} turns into text: the HTML and its image getter. */
public class HtmlFormatterBuilder {

    private String html;
    private Html.ImageGetter imageGetter;

    public String getHtml() {
        return html;
    }

    public HtmlFormatterBuilder setHtml(String html) {
        this.html = html;
        return this;
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    public HtmlFormatterBuilder setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        return this;
    }
}
