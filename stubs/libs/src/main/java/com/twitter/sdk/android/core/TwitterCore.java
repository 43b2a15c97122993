// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: the kit's session holder.
package com.twitter.sdk.android.core;

/**
 * Sign-in is not rebuilt: {@link #setSignInAccount} names the account the next authorize() answers with (a test or a
 * run sets it); without one, authorize() reports a cancelled authorization. Signing out clears it.
 */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private static volatile TwitterSession sSignInAccount;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Works here without Twitter.initialize, whereas the kit's getInstance throws
     * IllegalStateException until Twitter is initialised.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    /** The account the next authorization answers with (null: it is cancelled). */
    public static void setSignInAccount(TwitterSession account) {
        sSignInAccount = account;
    }

    public static TwitterSession getSignInAccount() {
        return sSignInAccount;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
