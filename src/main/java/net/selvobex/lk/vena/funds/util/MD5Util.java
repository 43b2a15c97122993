/*
 * Hashes a string with MD5 and returns the 16-byte digest as a 32-character lowercase hex string.
 * The input bytes use the platform default charset, and any exception yields null.
 */
package net.selvobex.lk.vena.funds.util;

import java.security.MessageDigest;

public class MD5Util {
    public static String toMd5(String string) {
        try {
            byte[] toMD5;
            byte[] hash;
            toMD5 = string.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toMD5);
            hash = digest.digest();

            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Bytes below 0x10 are padded, so 0x05 becomes "05".
                if ((b & 0xFF) < 0x10) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
