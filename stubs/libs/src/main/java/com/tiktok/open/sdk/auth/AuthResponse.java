// Stand-in for TikTok OpenSDK's com.tiktok.open.sdk.auth.AuthResponse: the outcome delivered to the redirect URI.
package com.tiktok.open.sdk.auth;

public class AuthResponse {
    private final String authCode;
    private final String state;
    private final String grantedPermissions;
    private final int errorCode;
    private final String errorMsg;
    private final String authError;
    private final String authErrorDescription;

    public AuthResponse(String authCode, String state, String grantedPermissions, int errorCode, String errorMsg,
                        String authError, String authErrorDescription) {
        this.authCode = authCode == null ? "" : authCode;
        this.state = state;
        this.grantedPermissions = grantedPermissions == null ? "" : grantedPermissions;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.authError = authError;
        this.authErrorDescription = authErrorDescription;
    }

    /** The authorization code ("" when there is none). */
    public String getAuthCode() {
        return authCode;
    }

    public String getState() {
        return state;
    }

    /** The granted scopes, comma separated ("" when none). */
    public String getGrantedPermissions() {
        return grantedPermissions;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAuthError() {
        return authError;
    }

    public String getAuthErrorDescription() {
        return authErrorDescription;
    }
}
