/*
 * Process-wide singleton that connects the game with the login flow. onLogin stores the game's
 * listener and opens the login screen. onLogInCallBack, called when a login completes, clears the
 * password-change marker, flags the floating view to show user tips and forwards the user JSON.
 * Logout state and the saved user come from AuthInfo; userClear clears them and can also remove
 * the floating icon. The logout listener is only stored here for other code to fetch.
 */
package net.selvobex.lk.vena.access.proxy;

import android.app.Activity;
import android.util.Log;

import net.selvobex.lk.vena.access.AuthBroad;
import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.data_config.AuthUser;
import net.selvobex.lk.vena.reword.PresentPackBroad;
import net.selvobex.lk.vena.window.xf.KXF;

/**
 * 认证事件 (the game's user API): opens the login screen, hands each login to the game's listener,
 * and logs the user out.
 */
public class AuthProxy {

    private static final String TAG = "AuthProxy";

    /**
     * The game's login listener; gets the logged-in AuthUser as JSON.
     */
    public interface AuthListener {
        void onLogInCallBack(String userJson);
    }

    /**
     * The game's logout listener, told when the user switches account from the user centre.
     */
    public interface UserLoginExit {
        void onLoginExit();
    }

    /**
     * Kept across calls; it holds the last non-null listener passed to onLogin.
     */
    private AuthListener mAuthListener;

    private UserLoginExit userLoginExit;

    /**
     * "auth_login" after a password change: the next login screen counts as already agreed and
     * fills in the last account. Cleared by the next login.
     */
    public String mLoginType = "";

    private AuthProxy() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static final class Holder {
        private static final AuthProxy INSTANCE = new AuthProxy();
    }

    public static AuthProxy getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Opens the login screen. A null listener keeps the one the game set before.
     */
    public void onLogin(Activity activity, AuthListener listener) {
        if (listener != null) {
            mAuthListener = listener;
        }
        AuthBroad.entry(activity);
    }

    public void onLogInCallBack(String userJson) {
        Log.d(TAG, "onLogInCallBack");
        // Reset before forwarding, so a password-change marker applies to one login only; the next
        // login screen reads mLoginType fresh.
        mLoginType = "";
        // The user's tips show once the game's screen is back.
        KXF.getInstance().mHintUserInfo = true;
        // With no listener set, the login still completes here and the JSON is simply dropped.
        if (mAuthListener != null) {
            mAuthListener.onLogInCallBack(userJson);
        }
    }

    public boolean isLogOut() {
        return AuthInfo.isLoginOut();
    }

    /**
     * Null when logged out; reads the user saved by an earlier session.
     */
    public AuthUser loginUserInfo() {
        // The logout check comes first, so the saved user is read only while logged in.
        return AuthInfo.isLoginOut() ? null : AuthInfo.getLogInUser();
    }

    public void userClear(Activity activity) {
        // Defaults to closing the floating icon as well.
        userClear(activity, true);
    }

    /**
     * Clears the saved user. With closeFloating the floating icon on the activity goes too; the
     * start-up token check passes false and no activity.
     */
    public void userClear(Activity activity, boolean closeFloating) {
        AuthInfo.exitLogin();
        // A null activity skips the icon even when closeFloating is true.
        if (closeFloating && activity != null) {
            KXF.getInstance().onDestroy(activity);
        }
    }

    public void enterUserCenter(Activity activity) {
        PresentPackBroad.entryUserCenter(activity);
    }

    public void enterServiceCenter(Activity activity) {
        PresentPackBroad.entryService(activity);
    }

    public UserLoginExit getUserLoginExit() {
        return userLoginExit;
    }

    public void setUserLoginExit(UserLoginExit userLoginExit) {
        this.userLoginExit = userLoginExit;
    }
}
