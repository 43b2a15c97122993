/*
 * Hands each file chooser request from the web page to a delegate and returns its answer, so the
 * chooser logic lives outside this client.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class PayWebChromeClient(private val mDelegate: PayWebChromeClientDelegate) : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
