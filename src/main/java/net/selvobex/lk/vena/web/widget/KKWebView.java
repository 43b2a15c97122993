/*
 * A WebView that one call, withLoad, configures and loads, and one call, onDestroy, tears down.
 * withLoad installs a WebViewClient whose start and finish callbacks flip pageFinished, which
 * isPageFinished reports. The client returns false from shouldOverrideUrlLoading, so every link
 * loads inside this view. onDestroy swaps in a plain client before destroying, so callbacks during
 * teardown no longer touch the flag.
 */
package net.selvobex.lk.vena.web.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view the web panels load their pages in. It keeps the pages inside itself and records
 * whether the current page has finished loading.
 */
public class KKWebView extends WebView {

    /**
     * Only withLoad and the client's callbacks write this field. It starts false, so a view that
     * never loaded reports unfinished.
     */
    private boolean pageFinished = false;

    public KKWebView(Context context) {
        super(context);
    }

    public KKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True once the page last loaded has finished; false again when a new page starts.
     */
    public boolean isPageFinished() {
        return pageFinished;
    }

    /**
     * Sets up the view and loads url; an empty url loads a blank page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void withLoad(String url) {
        // Text zoom 100 keeps page text at the page's own size whatever the system font scale.
        // Mixed content is never allowed, so an https page cannot load http resources.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Each call installs a new client, replacing the one a previous withLoad set.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView follow the link itself instead of passing it
                // to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished = true;
            }
        });
        // The flag is cleared before loadUrl, so it is false even before onPageStarted arrives for
        // this load.
        pageFinished = false;
        // A null url is treated the same as an empty one.
        loadUrl(url == null || url.isEmpty() ? "about:blank" : url);
    }

    /**
     * Stops loading, detaches the view and destroys it.
     */
    public void onDestroy() {
        stopLoading();
        // The plain client stands in for the one from withLoad, so late page callbacks no longer
        // change pageFinished.
        setWebViewClient(new WebViewClient());
        ViewParent parent = getParent();
        // The view is removed from its parent before destroy(). A view without a ViewGroup parent
        // skips this step.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
