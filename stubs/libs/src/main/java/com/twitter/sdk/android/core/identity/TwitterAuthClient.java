// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient: signs a user in.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize() answers on the main thread: with the account set by TwitterCore.setSignInAccount (which becomes the
 * active session), else with a cancelled-authorization failure.
 */
public class TwitterAuthClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    /**
     * The kit opens the Twitter app or a web page and delivers the outcome through
     * onActivityResult; this stub shows nothing and answers from TwitterCore's sign-in account.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        cancelAuthorize();
        pending = () -> {
            pending = null;
            TwitterSession account = TwitterCore.getSignInAccount();
            if (account != null) {
                TwitterCore.getInstance().getSessionManager().setActiveSession(account);
                callback.success(new Result<>(account));
            } else {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
            }
        };
        handler.post(pending);
    }

    /** Drops an authorization that has not answered yet. */
    public void cancelAuthorize() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = null;
    }

    /** Nothing is started for a result, so there is nothing to read here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
