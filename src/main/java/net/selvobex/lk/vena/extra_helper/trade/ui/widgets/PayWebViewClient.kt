/*
 * Each override first runs WebViewClient's own handling and then the delegate, except
 * shouldOverrideUrlLoading, whose answer comes only from the delegate. onPageStarted turns a null
 * url into an empty string because the delegate takes a non-null url.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Forwards page loading to the delegate; every other callback keeps WebViewClient's default behaviour.
 */
class PayWebViewClient(private val mDelegate: PayWebViewClientDelegate) : WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        mDelegate.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // true from the delegate stops the WebView from loading the request; false lets it load.
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mDelegate.onPageStarted(view, url ?: "", favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }
}
