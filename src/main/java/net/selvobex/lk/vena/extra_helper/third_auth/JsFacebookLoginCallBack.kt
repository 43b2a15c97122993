/*
 * Callbacks for a Facebook login outcome: success with AuthData, cancellation, or a nullable error
 * message.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import net.selvobex.lk.vena.funds.util.otherlogin.AuthData

interface JsFacebookLoginCallBack {
    fun onSuccess(authData: AuthData)
    fun onCancel()
    fun onError(message: String?)
}
