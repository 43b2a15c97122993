/*
 * Decides which startup requests from KKThreadKt to send. getGameApi asks for the game API URL and
 * the Adjust events only when the configurator is ready and no URL is stored yet. refreshToken
 * either starts a token refresh or goes straight to onConfig. onConfig sends the config and crash
 * requests, and adds the red-dot request for a logged-in user whose token is marked refreshed.
 */
package net.selvobex.lk.vena.stats_request

import android.content.Context

import kotlin.jvm.JvmStatic

import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording

class KKThreadProxy {
    companion object {
        const val GAME_API = "GameApi"

        //获取游戏Api
        @JvmStatic
        fun getGameApi(context: Context) {
            if (!LKAccording.getConfigurator().isReady) {
                return
            }
            //游戏Api
            if (LKAccording.getConfigurator().getGameApiUrl() == null) {
                gameApi(LKAccording.getContext())
                adjustEvents()
            }

        }

        @JvmStatic
        fun onConfig(context: Context) {
            wuYiConfig()
            historyCrash()
            if (!AuthInfo.isLoginOut() && TokenRefreshState.getIns().isRefreshToken) {
                msgReadCount()
            }
        }

        @JvmStatic
        fun refreshToken(context: Context) {
            if (AuthInfo.isLoginOut()) {
                TokenRefreshState.getIns().toRefreshToken = false
                TokenRefreshState.getIns().isRefreshToken = true
                onConfig(context)
                return
            }
            if (TokenRefreshState.getIns().toRefreshToken) {
                onRefreshToken()
                // The flag is cleared right after the asynchronous request starts, and the failure
                // handler in onRefreshToken may set it again.
                TokenRefreshState.getIns().toRefreshToken = false
            } else {
                onConfig(context)
            }
        }

    }


}
