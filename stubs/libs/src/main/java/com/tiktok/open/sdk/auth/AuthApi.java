// Stand-in for TikTok OpenSDK's com.tiktok.open.sdk.auth.AuthApi: authorizes and reads the answer at the redirect URI.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sign-in is not rebuilt: {@link #setSignInAccount} names the authorization code (and granted scopes) the next
 * authorize() answers with (a test or a run sets it); without one the user is taken to have cancelled. The answer is
 * opened as the redirect URI (ACTION_VIEW in this app) with code / scopes / state, or error / error_description /
 * errCode, in its query, as TikTok's own app does.
 */
public class AuthApi {

    public enum AuthMethod {
        TikTokApp, ChromeTab
    }

    /** errCode of a cancelled authorization. */
    public static final int ERROR_CODE_CANCEL = -2;

    private static volatile String sAuthCode;
    private static volatile String sGrantedPermissions;

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /** The code (and comma-separated scopes) authorizations answer with; a null code: they are cancelled. */
    public static void setSignInAccount(String authCode, String grantedPermissions) {
        sAuthCode = authCode;
        sGrantedPermissions = grantedPermissions;
    }

    /** Opens the redirect URI with the answer; false when {@code request} has no redirect URI. */
    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        if (request.getRedirectUri() == null || request.getRedirectUri().isEmpty()) return false;
        Uri.Builder uri = Uri.parse(request.getRedirectUri()).buildUpon().appendQueryParameter("state", "");
        String code = sAuthCode;
        if (code != null) {
            uri.appendQueryParameter("code", code)
                    .appendQueryParameter("scopes", sGrantedPermissions != null ? sGrantedPermissions : request.getScope());
        } else {
            uri.appendQueryParameter("error", "access_denied")
                    .appendQueryParameter("error_description", "User cancelled the authorization")
                    .appendQueryParameter("errCode", String.valueOf(ERROR_CODE_CANCEL));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }

    /** The answer in {@code intent} when it was opened at {@code redirectUri}, else null. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUri) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || redirectUri == null) return null;
        Uri expected = Uri.parse(redirectUri);
        if (!equal(expected.getScheme(), data.getScheme()) || !equal(expected.getHost(), data.getHost())
                || !equal(trimSlash(expected.getPath()), trimSlash(data.getPath()))) {
            return null;
        }
        String error = data.getQueryParameter("error");
        int errorCode = 0;
        if (error != null) {
            errorCode = ERROR_CODE_CANCEL;
            try {
                String errCode = data.getQueryParameter("errCode");
                if (errCode != null) errorCode = Integer.parseInt(errCode);
            } catch (NumberFormatException ignored) {
                // keeps the cancel code
            }
        }
        return new AuthResponse(data.getQueryParameter("code"), data.getQueryParameter("state"),
                data.getQueryParameter("scopes"), errorCode, null, error, data.getQueryParameter("error_description"));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static String trimSlash(String path) {
        if (path == null) return "";
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
