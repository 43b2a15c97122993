/*
 * Sends POST requests to server paths and writes the parsed results into shared app state: the
 * configurator, analytics, the TokenRefreshState flags and registered callbacks. KKThreadProxy
 * starts these requests. A successful gameApi and a successful onRefreshToken both end by calling
 * KKThreadProxy.onConfig, which then sends wuYiConfig, historyCrash and, when allowed,
 * msgReadCount. Every request is asynchronous, so callers return before any handler runs.
 */
@file:JvmName("KKThreadKt")

package net.selvobex.lk.vena.stats_request

import android.content.Context
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import ikidou.reflect.TypeBuilder

import net.selvobex.lk.vena.extra_helper.point.AdjustTokenBean
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.extra_helper.trade.DealHelper
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.data_config.GameApiModel
import net.selvobex.lk.vena.funds.util.GameConfigBean
import net.selvobex.lk.vena.funds.util.MenuButtonRedStatusWrapper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.callback.CallbackManager
import net.selvobex.lk.vena.funds.util.onCacheImg
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.KKUtil

/**
 * This flag lives for the whole process, so openFirst is reported at most once even if
 * adjustEvents succeeds several times.
 */
private var isFirstOpen = true

fun adjustEvents() {
    // The response is a JSON list, so TypeBuilder builds the full generic type
    // List<AdjustTokenBean> for parsing.
    post("/adjustEvents").asyncObj(
        ModulesClazz<List<AdjustTokenBean>>(
            TypeBuilder.newInstance(List::class.java)
                .beginSubType(AdjustTokenBean::class.java)
                .endSubType().build()
        )
    ) {
        success(it) {
            AnalyticsEventAid.getInstance().addAdjustGameAppEventList(it)
            if (isFirstOpen) {
                AnalyticsEventAid.getInstance().openFirst()
                isFirstOpen = false
            }
        }
        failure(it) {
            Log.d("adjustEvents", "adjustEvents: " + it.msg)
        }
    }
}


internal fun gameApi(context: Context) {
    post("/api").asyncObj(
        ModulesClazz(
            GameApiModel::class.java
        )
    ) {
        success(it) {
            it?.let {
                LKAccording.getConfigurator().withGameApiUrl(it)
                // Tells whoever registered under GAME_API that the URL is stored, before the
                // config requests start.
                CallbackManager.getInstance().getCallback(KKThreadProxy.GAME_API)?.executeCallback(true)
                KKThreadProxy.onConfig(context)
            }
        }
    }
}


fun historyCrash() {
    val crashInfo = KKUtil.getCrashInfo()
    if (crashInfo.isEmpty()) return
    post("/error")
        .addParam("error", crashInfo)
        .asyncJsonString(nullHttpCallback = true) {
            successRaw(it) {
                // This runs only on a raw success response, so the stored crash text is replaced
                // by an empty string only after the server has accepted the report.
                KKUtil.saveCrash("")
            }
        }
}


fun msgReadCount() {
    val userEvent = LKAccording.userEvent()
    if (userEvent.isLogOut) return
    post("/menuRed")
        .asyncObj(ModulesClazz(MenuButtonRedStatusWrapper::class.java)) {
            success(it) {
                it?.let {
                    onSaveRedStatus(it)
                }
            }
        }
}


internal fun onRefreshToken() {
    post("/token").asyncObj(
        ModulesClazz(
            AuthUser::class.java
        )
    ) {
        success(it) {
            it?.let { authInfo ->
                TokenRefreshState.getIns().isRefreshToken = true
                // A new registration reports the user id and a sign-in event, while a returning
                // user reports only a login.
                if (authInfo.isRegister) {
                    AnalyticsEventAid.getInstance().userId(authInfo.userid ?: "")
                    AnalyticsEventAid.getInstance().gameSigIn()
                } else {
                    AnalyticsEventAid.getInstance().inLogin()
                }
                AuthInfo.saveLogInUser(authInfo)
                KKThreadProxy.onConfig(LKAccording.getContext())
                val loginUserInfo = LKAccording.userEvent().loginUserInfo()
                if (loginUserInfo != null && !loginUserInfo.tips.isNullOrEmpty()) {
                    ActivityUtils.getTopActivity()?.let { activity ->
                        ToastView.toastUserInfo(activity, loginUserInfo.tips)
                    }
                }
            }

        }

        failure(it) {
            // This re-arms the flag so the next refreshToken call retries. A code of 400 clears
            // the flag and the local user instead, so there is no retry.
            TokenRefreshState.getIns().toRefreshToken = true
            if (it.code == AuthInfo.REQUEST_HTTP_RESULT_CODE_400) {
                TokenRefreshState.getIns().toRefreshToken = false
                LKAccording.userEvent().userClear(null, false)
            }
        }
    }
}

private fun onSaveImg(it: GameConfigBean) {
    DealHelper.getInstance().onPayIngVersion(it.googlePayNews)
    // The bean is stored before the checks below, so it is kept even when gameBackground is null
    // or empty.
    LKAccording.getConfigurator().withGameBackground(it)
    // Images are cached and "BgView" is notified only when gameBackground is non-empty. A null
    // sdkBackGround falls back to an empty string.
    if (it.gameBackground?.isEmpty() == true) return
    if (it.gameBackground == null) return
    onCacheImg(it.gameBackground ?: "")
    onCacheImg(it.sdkBackGround ?: "")
    CallbackManager.getInstance().getCallback("BgView")?.executeCallback(true)
}

private fun onSaveRedStatus(it: MenuButtonRedStatusWrapper) {
    LKAccording.getConfigurator().withGameRedStatus(it)
}

fun wuYiConfig() {
    post("/config")
        .asyncObj(ModulesClazz(GameConfigBean::class.java)) {
            success(it) {
                it?.let {
                    onSaveImg(it)
                }
            }
        }
}
