// Stand-in for LINE SDK's com.linecorp.linesdk.auth.LineLoginApi: starts a LINE login and reads its result.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;

/**
 * Sign-in is not rebuilt: {@link #setSignInAccount} names the account a login answers with (a test or a run sets it);
 * without one the login is cancelled. Logging out (LineApiClient.logout) clears it. The login screen,
 * {@link LineAuthenticationActivity}, returns at once: RESULT_OK with the account, else RESULT_CANCELED.
 */
public final class LineLoginApi {
    static final String EXTRA_USER_ID = "com.linecorp.linesdk.extra.USER_ID";
    static final String EXTRA_DISPLAY_NAME = "com.linecorp.linesdk.extra.DISPLAY_NAME";

    private static volatile LineProfile sSignInAccount;

    private LineLoginApi() {
    }

    /** The account logins answer with (null: they are cancelled). */
    public static void setSignInAccount(LineProfile account) {
        sSignInAccount = account;
    }

    public static LineProfile getSignInAccount() {
        return sSignInAccount;
    }

    /** The intent of the login screen, for startActivityForResult. */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // channelId and params are ignored here; LINE SDK's login intent carries them to its login
        // screen.
        return new Intent(context, LineAuthenticationActivity.class);
    }

    /** The login screen's answer: the account as result extras, or null when there is none. */
    public static Intent answer() {
        LineProfile account = sSignInAccount;
        if (account == null) return null;
        return new Intent().putExtra(EXTRA_USER_ID, account.getUserId())
                .putExtra(EXTRA_DISPLAY_NAME, account.getDisplayName());
    }

    /** The outcome carried by the login screen's result intent: SUCCESS with the user, else CANCEL. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_USER_ID)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null);
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
