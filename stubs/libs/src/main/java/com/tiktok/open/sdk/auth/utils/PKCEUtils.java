// Stand-in for TikTok OpenSDK's com.tiktok.open.sdk.auth.utils.PKCEUtils: makes PKCE code verifiers.
package com.tiktok.open.sdk.auth.utils;

import java.security.SecureRandom;

public final class PKCEUtils {
    private static final String CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
    private static final SecureRandom RANDOM = new SecureRandom();

    private PKCEUtils() {
    }

    /** A random 64-character verifier from the unreserved URL characters (RFC 7636). */
    public static String generateCodeVerifier() {
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 64; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
