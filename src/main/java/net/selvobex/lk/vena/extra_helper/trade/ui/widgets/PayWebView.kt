/*
 * Hosts a payment page in a WebView that watches navigations and page loads to decide when a
 * payment has ended, then finishes the hosting Activity with a boolean result. The view is its own
 * delegate for the client and chrome client set up in initView, so URL routing, load errors,
 * page-finish checks, file choosing and downloads all land in this class. Callers must call
 * withLoad first, because the stored pay type picks which URL patterns count as success or
 * failure. onDestroy must run when the page goes away, to release the WebView, the downloaded file
 * and the result launcher.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils

import java.io.File

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.PayWebViewActivityIdeal
import net.selvobex.lk.vena.extra_helper.trade.ui.DownloadUtil
import net.selvobex.lk.vena.extra_helper.trade.ui.OnDownloadListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.GFileUtils

/**
 * The Context must be an Activity, and an AppCompatActivity when a file chooser opens, because
 * setResult and onShowFileChooser cast it without checking.
 */
class PayWebView : WebView, PayWebViewClientDelegate, PayWebChromeClientDelegate,
    DownloadListener {
    /**
     * Set on each file-chooser request and unregistered in onDestroy.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var mReferer = ""
    /**
     * Pay type given to withLoad; it is matched exactly against the companion arrays to choose how
     * URLs are read.
     */
    private var mPayType = ""

    /**
     * Extra headers sent with the first load; entries stay across withLoad calls, so an earlier
     * Referer is kept when a later call passes an empty one.
     */
    private val mHeaderMap: MutableMap<String, String> = mutableMapOf()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Packs the result code and intent into a map for the file-chooser callback; a null result
     * intent becomes an empty Intent, so the casts in onShowFileChooser always find both keys.
     */
    private val onActivityRes = object : ActivityResultContract<Intent, Map<String, Any>>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
            return mapOf("resultCode" to resultCode, "intent" to (intent ?: Intent()))
        }
    }

    /**
     * Runs from every constructor; property initializers such as onActivityRes and mHeaderMap have
     * already run by then.
     */
    fun initView() {
        overScrollMode = OVER_SCROLL_NEVER
        settings.apply {
            setJavaScriptEnabled(true)

            //设置是否已允许多级窗口
            setSupportMultipleWindows(true)


            javaScriptCanOpenWindowsAutomatically = true

            pluginState = WebSettings.PluginState.ON

            //设置可缩放
            setBuiltInZoomControls(true)

            //隐藏缩放工具
            setDisplayZoomControls(false)

            //设置文字大小 100 标准
            textZoom = 100

            //设置保存表单数据
            setSaveFormData(true)

            //缩小至屏幕大小
            useWideViewPort = true

            //缩放至屏幕的大小
            loadWithOverviewMode = true

            //设置可以访问文件
            allowFileAccess = true

            //混合模式：https 页面不加载 http 内容
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            //设置第三方cookie可以读取
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@PayWebView, true);

            //file 页面不能访问其他来源的资源
            allowUniversalAccessFromFileURLs = false

            // The later cacheMode assignment below replaces this value, so LOAD_DEFAULT is the
            // mode in effect.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            domStorageEnabled = true
            databaseEnabled = true

            cacheMode = WebSettings.LOAD_DEFAULT

            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

            savePassword = false //是否保存表单密码

            allowContentAccess = true

            loadsImagesAutomatically = true

            // Removes any JavaScript interfaces registered under these names; a failure is printed
            // and setup goes on.
            try {
                removeJavascriptInterface("searchBoxJavaBridge_")
                removeJavascriptInterface("accessibility")
                removeJavascriptInterface("accessibilityTraversal")
            } catch (e: Exception) {
                e.printStackTrace()
            }


            enableSlowWholeDocumentDraw()
            // Both clients call back into this view through the delegate interfaces, which is
            // where the overrides below receive their events.
            webViewClient = PayWebViewClient(this@PayWebView)
            webChromeClient = PayWebChromeClient(this@PayWebView)
            setDownloadListener(this@PayWebView) //添加下载监听

        }
    }

    /**
     * Order matters: the view is hidden and the downloaded file deleted before the WebView is
     * destroyed, and the launcher is unregistered last so no chooser result arrives after
     * teardown.
     */
    fun onDestroy() {
        visibility = GONE
        DownloadUtil.getInstance().deleteTargetFile()
        removeAllViews()
        destroy()
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }


    /**
     * Network URLs go to an external viewer with their MIME type; data: URLs are written out by
     * DownloadUtil and opened once saved; any other scheme, or a null url, does nothing.
     */
    @SuppressLint("WebViewMethodCalledOnWrongThread")
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        if (url != null) {
            val mUri: Uri = Uri.parse(url)
            LogUtils.dTag(TAG, "onDownloadStart mUri $mUri")
            LogUtils.dTag(TAG, "onDownloadStart mimetype $mimetype")
            if (URLUtil.isNetworkUrl(url)) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        setDataAndType(mUri, mimetype)
                    })
                } catch (e: ActivityNotFoundException) {
                    ToastView.toastInfo(context, LKAccording.getContext().getString(R.string.lk_not_support_down))
                }
            } else if (URLUtil.isDataUrl(url)) {
                DownloadUtil.getInstance().setUrl(url)
                    .setListener(object : OnDownloadListener {
                        override fun onDownloading(progress: Int) {
                        }

                        override fun onDownloadFailed() {
                        }

                        override fun onDownloadSuccess(file: File?) {
                            if (file == null) {
                                ToastView.toastInfo(
                                    context,
                                    LKAccording.getContext().getString(R.string.lk_not_support_down)
                                )
                                return
                            }
                            LogUtils.dTag(TAG, "file.path " + file.path)
                            GFileUtils.openFile(file)
                        }

                    }).download()
            }
        }
    }

    /**
     * Back is always consumed and never walks web history; when the host is
     * PayWebViewActivityIdeal it gets pageBack and is then finished.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (context is PayWebViewActivityIdeal) {
                (context as PayWebViewActivityIdeal).pageBack()
                (context as Activity).finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reacts only when the failing request is the page's own URL, not a sub-resource; it goes back
     * when it can, otherwise it finishes the Activity with a failure result.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val pageUrl = view?.url ?: return
        val requestUrl = request?.url?.toString() ?: ""
        LogUtils.dTag(TAG, "onReceivedError requestUrl = $requestUrl")
        LogUtils.dTag(TAG, "onReceivedError pageUrl = $pageUrl")
        if (pageUrl == requestUrl) {
            if (canGoBack()) {
                goBack()
                return
            }
            /**
             * 网络问题 认为支付失败
             */
            setResult(false)
        }
    }

    /**
     * Counts repeated loads of one URL. The first load of X stores it with count 0; repeats raise
     * the count to 1, 2, 3, and the fourth repeat finds count 3 and sets isSameUrl, which makes
     * canGoBack return false.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val currentUrl = request?.url.toString()
        LogUtils.dTag(TAG,"mCurrentUrl $currentUrl")
        if (currentUrl != mLastUrl) {
            mLastUrl = currentUrl
            isSameUrl = false
            mSameUrlCount = 0
        } else {
            if (mSameUrlCount >= 3)
                isSameUrl = true
            mSameUrlCount++
        }
        // The pay-type rules run first; the general scheme handling runs only when they decline.
        if (shouldOverrideUrlLoadingInner0(currentUrl)) {
            LogUtils.dTag(TAG, "shouldOverrideUrlLoadingInner0 ")
            return true
        }
        if (shouldOverrideUrlLoadingInner(currentUrl)) {
            LogUtils.dTag(TAG, "shouldOverrideUrlLoadingInner ")
            return true
        }
        return false
    }

    /**
     * Reports no history once a URL has loaded repeatedly, so onReceivedError ends the payment
     * instead of going back into the loop.
     */
    override fun canGoBack(): Boolean {
        if (isSameUrl) return false
        return super.canGoBack()
    }

    /**
     * Sets the static sConfigCallback field of android.webkit.BrowserFrame to null by reflection;
     * where the class or field is absent, the exception is logged and nothing else happens.
     */
    private fun releaseAllWebViewCallback() {
        try {
            val nBrowserFrame = Class.forName("android.webkit.BrowserFrame")
            val sConfigCallback = nBrowserFrame.getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.isAccessible = true
                sConfigCallback[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewBroadPanel", "ActivityWebView.class::$e")
        }
    }

    /**
     * Always finishes the host Activity with result code 55 and the boolean in the
     * PayWebViewResult extra, so each success or failure path ends this screen.
     */
    private fun setResult(isSuccess: Boolean) {
        val activity = context as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", isSuccess)
        activity.setResult(55, intent)
        activity.finish()
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {

    }

    /**
     * The first matching branch wins. A visacard pay type reacts only to success or fail pages
     * whose URL lacks frontCallBackUrl and never reaches the generic branch; every other pay type
     * succeeds on any pay_success.html URL.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        val mUrl = url ?: ""
        when {
            checkStrLs(mPayType, visaCard) -> {
                when {
                    mUrl.contains("pay_success.html") && !mUrl.contains("frontCallBackUrl") -> {
                        setResult(true)
                    }
                    mUrl.contains("pay_fail.html") && !mUrl.contains("frontCallBackUrl") -> {
                        setResult(false)
                    }
                }
            }
            mUrl.contains("pay_success.html") -> {
                setResult(true)
            }
        }
    }

    /**
     * Matches by equality, or by substring when mLike is true. For example, a URL containing
     * alipayhk matches alipayEx only with mLike set.
     */
    private fun checkStrLs(mStr: String, mList: Array<String>, mLike: Boolean = false): Boolean {
        mList.forEach {
            if (mLike) {
                if (mStr.contains(it)) return true
            } else {
                if (mStr == it) return true
            }
        }
        return false
    }

    private var lastClickTime: Long = 0
    private var mLastUrl = ""
    private var mSameUrlCount = 0
    private var isSameUrl = false
    /**
     * Returns true when the URL was handled here so the WebView must not load it. Each pay type
     * has its own success and fail markers, and a pay type with no matching marker returns false
     * at once. For all other pay types, non-http(s) schemes are handed to handleIntent(String).
     */
    private fun shouldOverrideUrlLoadingInner0(url: String): Boolean {

        if (url.isEmpty()) return false
        val parse: Uri = Uri.parse(url) ?: return false

        when {
            // For these pay types, a success page counts only with an explicit status: status=1
            // succeeds, status=2 fails, and any other status lets the page load.
            checkStrLs(mPayType, PAYER_MAX) -> {
                when {
                    url.contains("pay_success.html") && !url.contains("frontCallBackUrl") -> {
                        when {
                            url.contains("status=1") -> {
                                setResult(true)
                                return true
                            }
                            url.contains("status=2") -> {
                                setResult(false)
                                return true
                            }
                            else -> return false
                        }
                    }
                    url.contains("pay_fail.html") && !url.contains("frontCallBackUrl") -> {
                        setResult(false)
                        return true
                    }
                    else -> return false
                }
            }
            checkStrLs(mPayType, alipay) -> {
                when {
                    // URLs naming the wallet app are opened outside the WebView; the toast appears
                    // when no app can take them, and the URL is consumed either way.
                    checkStrLs(url, alipayEx, true) -> {
                        try {
                            (context as Activity).startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            ToastView.toastInfo(context, LKAccording.getContext().getString(R.string.lk_str_not_client))
                        }
                        return true
                    }
                    url.contains("status=APPROVED") -> {
                        setResult(true)
                        return true
                    }
                    url.contains("status=DECLINED") -> {
                        setResult(false)
                        return true
                    }
                    else -> return false
                }
            }
            checkStrLs(mPayType, paypal) -> {
                when {
                    url.contains("pay_success.html") -> {
                        setResult(true)
                        return true
                    }
                    else -> return false
                }
            }
        }
        // A null scheme becomes an empty string, so it falls into the external-handling branch
        // rather than being treated as web content.
        return when (parse.scheme?.lowercase() ?: "") {
            in HTTP_SCHEMES -> false
            else -> {
                // True only when handleIntent(String) returns without throwing; an exception
                // returns false, so shouldOverrideUrlLoadingInner gets a second try at the URL.
                return try {
                    handleIntent(url)
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        }
    }

    /**
     * Fallback routing: intent: URLs go through handleIntent(Uri) and, if that throws, are opened
     * as a plain VIEW in a new task; http(s) loads in the WebView; any other scheme is sent
     * outside with a toast on failure and is always consumed.
     */
    private fun shouldOverrideUrlLoadingInner(url: String): Boolean {
        if (url.isEmpty()) return false
        val parse: Uri = Uri.parse(url) ?: return false
        if (parse.scheme?.lowercase() ?: "" in schemeIntent) {
            return try {
                handleIntent(parse)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    startUrl(context, url, isNewTask = true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
        }
        return if (parse.scheme?.lowercase() ?: "" in HTTP_SCHEMES) {
            false
        } else {
            try {
                handleIntent(url)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastView.toastInfo(context, LKAccording.getContext().getString(R.string.lk_str_not_client))
            }
            true
        }
    }

    private fun handleIntent(parse: Uri): Boolean {

        val intent = Intent.parseUri(parse.toString(), Intent.URI_INTENT_SCHEME) ?: return false
        restrictToBrowsable(intent)
        val pkg = intent.`package`
        if (LKAccording.getContext().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            //本地未安装app
            val fallbackUrl = intent.getStringExtra("browser_fallback_url") ?: return false
            if ("" != fallbackUrl) {
                if (fallbackUrl.startsWith("market://")) {
                    startAppMarketWithUrl(fallbackUrl, false)
                } else {
                    LogUtils.dTag(TAG, "handleIntent package $pkg ")
                    loadUrl(fallbackUrl)
                }
            } else {
                return false
            }
            return true
        }
        //本地已安装app
        context.startActivity(intent)
        return true
    }

    /**
     * Adds the browsable category and clears the explicit component and selector, so the parsed
     * intent resolves only to browsable activities chosen by the system.
     */
    private fun restrictToBrowsable(intent: Intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
    }

    /**
     * Schemes treated as Android intent URIs, compared case-insensitively in
     * shouldOverrideUrlLoadingInner and exactly here.
     */
    private val schemeIntent = arrayOf("intent")

    /**
     * intent: URIs are parsed and limited to browsable targets, with a toast when nothing
     * resolves; any other scheme goes out as a plain VIEW intent, whose ActivityNotFoundException
     * reaches the caller.
     */
    private fun handleIntent(url: String) {
        val parse: Uri = Uri.parse(url)
        val scheme = parse.scheme.toString()
        if (checkStrLs(scheme, schemeIntent)) {
            val intent: Intent = Intent.parseUri(parse.toString(), Intent.URI_INTENT_SCHEME)
                ?: return
            restrictToBrowsable(intent)
            if (LKAccording.getContext().packageManager.resolveActivity(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                ) == null
            ) {
                ToastView.toastInfo(context, LKAccording.getContext().getString(R.string.lk_no_that_app))
                return
            }
            context.startActivity(intent)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, parse))
        }
    }

    /**
     * With forceUseGoogle false, the intent is tied to the com.android.vending package only when
     * that package has a matching activity; otherwise the system picks a handler. Any failure
     * falls back to a plain VIEW intent in a new task.
     */
    private fun startAppMarketWithUrl(url: String, forceUseGoogle: Boolean) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (!forceUseGoogle && hasActivity(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending")
            } else if (forceUseGoogle) {
                intent.setPackage("com.android.vending")
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                startUrl(context, url, isNewTask = true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * True when any activity resolved for the intent belongs to packageName.
     */
    private fun hasActivity(context: Context, intent: Intent, packageName: String): Boolean {
        val pm = context.packageManager
        val infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in infos) {
            if (info.activityInfo.packageName == packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing for a null context or an empty url; start failures are printed and not
     * rethrown.
     */
    private fun startUrl(context: Context?, url: String, isNewTask: Boolean) {
        if (context == null || TextUtils.isEmpty(url)) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onShowFileChooser(
        webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {


        val activity = context as AppCompatActivity
        // Registered again for every chooser under the same key, so the result goes to this
        // request's callback.
            mFileChooserLauncher = activity.activityResultRegistry.register(
                "PayWebView",
                onActivityRes
            ) { result ->
                filePathCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        result["resultCode"] as Int,
                        result["intent"] as Intent
                    )
                )
            }
        // Returning true tells the WebView that filePathCallback will be answered, which happens
        // in the registered result callback after the chooser closes.
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())

        return true
    }

    /**
     * The pay type is stored before loading, so the URL checks made during this load already use
     * it; an empty referer adds no header.
     */
    fun withLoad(mReferer: String, mPayType: String, mUrl: String) {
        this.mReferer = mReferer
        this.mPayType = mPayType
        if ("" != mReferer) mHeaderMap["Referer"] = mReferer
        loadUrl(mUrl, mHeaderMap)
    }

    companion object {
        private const val TAG = "PayWebView"
        /**
         * These arrays hold pay-type values compared exactly with mPayType, except alipayEx, whose
         * entries are searched for as substrings of URLs.
         */
        private val PAYER_MAX = arrayOf("payermax","payermax_sa", "paymaxtm", "paymaxml", "paymaxxj", "paymaxhg")
        private val alipay = arrayOf("card_alipay", "payermax_HKalipay")
        private val alipayEx = arrayOf("alipayshk", "alipayhk")
        private val paypal = arrayOf("paypal")
        private val visaCard = arrayOf("visacard")
        private val HTTP_SCHEMES = arrayOf("http", "https")

    }
}
