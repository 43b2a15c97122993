// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager: the signed-in session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    /** Signs out: drops the active session and the account the stand-in signs in with. */
    public void clearActiveSession() {
        activeSession = null;
        TwitterCore.setSignInAccount(null);
    }
}
