/*
 * Shows the signed-in user's avatar, background, notification icon with an unread-count badge, and
 * a wage line and name/uid text, all filled from a UserProfileBean passed to upData. The
 * constructor inflates the layout and caches every child view. Tapping the notification icon runs
 * the mIntoSysMsg callback. Tapping the account-switch text clears the user, finishes the host
 * Activity and fires the login-exit listener. A Lottie animation is restarted on every attach to a
 * window and paused on detach.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.ActivityUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.badge_view.Badge
import net.selvobex.lk.vena.funds.components.badge_view.QBadgeView
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.hook.LKAccording

class ProfileHeaderView : FrameLayout {

    private var mProfileBean: UserProfileBean? = null
    /**
     * Holds the badge bound by the latest upData call with a positive message count, so the next
     * upData can hide it before deciding whether to bind a new one.
     */
    private var mBadge: Badge? = null
    private val lottie_view: LottieAnimationView

    private val mUserAvatar:ImageView
    private val mInfoWage:TextView
    private val mInfoUserName:TextView
    private val mInfoUserAccount:TextView

    private val mNotify:ImageView
    private val mProfileBag:ImageView
    private val mAccountSwitch:TextView

    /**
     * Set by the owning page; while it is null, tapping the notification icon does nothing.
     */
    var mIntoSysMsg:(()->Unit)? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):super(context, attrs, defStyleAttr) {
        inflate(context,R.layout.lk_july_profile_header_view,this)
        lottie_view = findViewById(R.id.lottie_view)
        mUserAvatar = findViewById(R.id.mUserAvatar)
        mInfoWage = findViewById(R.id.mInfoWage)
        mInfoUserName = findViewById(R.id.mInfoUserName)
        mInfoUserAccount = findViewById(R.id.mInfoUserAccount)
        mNotify = findViewById(R.id.mNotify)
        mProfileBag = findViewById(R.id.mProfileBag)
        mAccountSwitch = findViewById(R.id.mAccountSwitch)
        mNotify.setOnClickListener {
            mIntoSysMsg?.invoke()
        }
        mAccountSwitch.setOnClickListener {
            switchAccount()
        }

    }
    /**
     * Casts context to Activity, so the view must be built with an Activity context. The order is:
     * clear user data, finish that Activity, then notify the optional login-exit listener.
     */
    private fun switchAccount() {
        LKAccording.userEvent().userClear(context as Activity)
        ActivityUtils.finishActivity(context as Activity)
        LKAccording.userEvent().userLoginExit?.onLoginExit()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animation is loaded again on each attach and played from there; onDetachedFromWindow
        // only pauses it.
        lottie_view.setAnimation(R.raw.lk_anim_v2)
        lottie_view.playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lottie_view.pauseAnimation()
    }

    /**
     * A null response loads empty image URLs, blank name and uid, and a wage of "0.00" with no
     * currency. The old badge is hidden first, and a new one is bound to mNotifyFrame only for a
     * positive count. For example, messageNum 3 shows "3" at the top-start corner, while 0 or null
     * leaves no badge.
     */
    fun upData(response: UserProfileBean?){
        mProfileBean = response
        mUserAvatar.netUrl(mProfileBean?.userAvatarImages?:"")
        mProfileBag.netUrl(mProfileBean?.backgroundImages?:"")
        mNotify.netUrl(mProfileBean?.systemMessageImages?:"")
        mBadge?.hide(false)
        if ((response?.messageNum?:0)>0){
            mBadge = QBadgeView(context).setBadgeNumber(response?.messageNum?:0)
                .setBadgeTextSize(10f, true)
                .setGravityOffset(14f,0f,true)
                .setBadgePadding(4f,true)
                .setBadgeGravity(Gravity.START or Gravity.TOP)
                .setBadgeBackgroundColor(ContextCompat.getColor(LKAccording.getContext(), R.color.lk_cs_FF0000))
                .bindTarget(findViewById(R.id.mNotifyFrame))
        }

        // The label string is followed by the money and the currency, and the money text is then
        // marked bold. For example, money "12.50" and currency "USD" produce the label plus
        // "12.50USD".
        mInfoWage.text = JssSpannableString(context,LKAccording.getContext().getString(R.string.lk_m_user_wage)+(mProfileBean?.money?:"0.00")+(mProfileBean?.currency?:""))
            .first(mProfileBean?.money?:"0.00")
            .bold()
        mInfoUserName.text = mProfileBean?.nick?:""
        mInfoUserAccount.text = mProfileBean?.uid?:""

    }
}
