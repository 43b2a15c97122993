/*
 * Holds two token-refresh flags on one instance that getIns builds lazily; toRefreshToken starts
 * true and isRefreshToken false until callers change them.
 */
package net.selvobex.lk.vena.stats_request

/**
 * Shared token-refresh flags. One instance is created on the first getIns call.
 */
internal class TokenRefreshState private constructor() {

    var toRefreshToken = true

    var isRefreshToken = false

    companion object {

        fun getIns(): TokenRefreshState {
            if (instance == null) {
                instance = TokenRefreshState()
            }
            return instance as TokenRefreshState;
        }

        private var instance: TokenRefreshState? = null
    }
}
