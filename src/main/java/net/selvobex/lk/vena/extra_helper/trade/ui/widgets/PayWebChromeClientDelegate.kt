/*
 * Declares the single callback that PayWebChromeClient forwards to, letting its owner open a file
 * chooser for the page.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface PayWebChromeClientDelegate {

    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean
}
