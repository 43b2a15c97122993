package net.selvobex.lk.vena.funds.util.otherlogin

import java.io.Serializable

/**
 * A third-party sign-in result (type "facebook", "google", "line", "twitter", "TikTok"), sent to
 * /loginthird or /accountThird. Serializable because it travels back from the Facebook screen
 * as an intent extra.
 */
class AuthData(
    val mType: String,
    val mOpenID: String,
    val mToken: String?,
    val mNickName: String,
    val mTypeIndex: Int = 0,
    val mEmail: String? = null,
) : Serializable {

    /**
     * The event of the screen that produced the result.
     */
    var mEvent: String? = null
}
