/*
 * A lazily created singleton that holds the current AuthUser in memory, or null before any login
 * is set.
 */
package net.selvobex.lk.vena.funds.data_config;

/**
 * In-memory copy of the logged-in user; AuthInfo keeps it in step with the preferences.
 */
public class AuthInfoHolder {

    private static volatile AuthInfoHolder instance;

    /**
     * Not volatile, so a write on one thread is not guaranteed to be seen on another.
     */
    private AuthUser mLogInUser;

    private AuthInfoHolder() {
    }

    public static AuthInfoHolder getInstance() {
        if (instance == null) {
            synchronized (AuthInfoHolder.class) {
                if (instance == null) {
                    instance = new AuthInfoHolder();
                }
            }
        }
        return instance;
    }

    public AuthUser getLogInUser() {
        return mLogInUser;
    }

    public void setLogInUser(AuthUser logInUser) {
        this.mLogInUser = logInUser;
    }
}
