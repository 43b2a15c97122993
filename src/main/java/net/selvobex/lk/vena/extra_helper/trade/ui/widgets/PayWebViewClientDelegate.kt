/*
 * Receives PayWebViewClient's four forwarded callbacks. Only onPageStarted's url is non-null, and
 * the shouldOverrideUrlLoading result decides whether the WebView loads the request.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * The WebViewClient callbacks that PayWebViewClient forwards.
 */
interface PayWebViewClientDelegate {

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)

    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean

    fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?)
}
