/*
 * An OkHttp interceptor that adds fixed Accept-Language and User-Agent headers to most requests
 * and reads each reply body without consuming it. When the reply's JSON carries the code
 * AuthInfo.REQUEST_HTTP_RESULT_CODE_400, it posts work to the main thread. That work broadcasts a
 * token-out intent to PresentPackReceiver, clears the user through LKAccording and shows the
 * server's message as a toast. The response is handed back to the caller as it came from the
 * chain.
 */
package net.selvobex.lk.vena.catching

import android.content.Intent
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.ext.post
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.receiver.PresentPackReceiver
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class HttpsInter : Interceptor {

    /**
     * addHeader appends rather than replaces, so a request that already carries one of these
     * headers ends up sending two values for it.
     */
    private fun addHeaders(newBuilder: Request.Builder): Request {
        return newBuilder
                .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                .addHeader("User-Agent", "okhttp-okgo/jeasonlazy")
                .build()
    }

    private fun isTokenExpired(content: String): Boolean {
        // An empty body makes Gson return null, which counts as not expired; malformed JSON throws
        // instead, and the try in intercept absorbs that.
        val entity = GsonUtils.fromJson(content, CommonEntity::class.java) ?: return false
        if (entity.code == AuthInfo.REQUEST_HTTP_RESULT_CODE_400) {
            notifyUi(entity)
            return true
        }
        return false
    }

    private fun notifyUi(mCommonBean: CommonEntity) {
        // Interceptors may run off the main thread, so the broadcast, the user clear and the toast
        // are posted there. They run after intercept has already returned the response.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            LocalBroadcastManager.getInstance(LKAccording.getContext())
                    .sendBroadcast(Intent(LKAccording.getContext(), PresentPackReceiver::class.java).apply {
                        action = PresentPackReceiver.USER_INFO_OUT_TOKEN
                        putExtra("GiftBagV2Result", true)
                    })
            LKAccording.userEvent().userClear(ActivityUtils.getTopActivity())
            ToastView.toastInfo(LKAccording.getContext(), mCommonBean.message)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        // The token request skips both header injection and body inspection; the match compares
        // whole URL strings, so any extra query text on the request defeats it.
        if ("/token".post().urlPath() == url) {
            Log.d("Interceptor", "intercept: 11")
            return chain.proceed(request)
        }
        // Upload requests, matched case-insensitively anywhere in the URL, also pass through
        // untouched.
        if (url.contains("/imagesUpload", true)) {
            return chain.proceed(request)
        }
        val response = chain.proceed(addHeaders(request.newBuilder()))
        // peekBody copies the body without consuming the original, so the caller can still read
        // it; with Long.MAX_VALUE the whole reply is buffered in memory.
        val content = response.peekBody(Long.MAX_VALUE)?.let {
            val content = it.string()
            Log.d("intercept_content", "content: $content")
            return@let content
        } ?: ""

        // Both branches return the same response; the check matters only for its side effect of
        // notifying the UI.
        try {
            if (isTokenExpired(content)) {
                return response
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }
}
