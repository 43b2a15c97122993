/*
 * Converts between byte arrays and lowercase hex strings, and uses them to carry AES-CBC
 * ciphertext as text. encrypt turns UTF-8 plaintext into hex ciphertext and decrypt reverses it.
 * Both build the key and IV from the bytes of the given strings, so those byte lengths must suit
 * AES: 16, 24 or 32 key bytes and 16 IV bytes.
 */
package net.selvobex.lk.vena.funds.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String hs = "";
        for (byte aByte : bytes) {
            // Bytes below 16 get a leading zero so each byte is always two hex characters; for
            // example, 0x0A becomes "0a", not "a".
            if ((aByte & 0xFF) < 16) {
                hs += ("0" + Integer.toHexString(aByte & 0xFF));
            } else {
                hs += (Integer.toHexString(aByte & 0xFF));
            }
        }
        return hs;
    }

    public static String decrypt(String sSrc, String key, String ivs) {
        if (sSrc == null || sSrc.length() == 0) {
            return null;
        }
        try {
            IvParameterSpec iv = new IvParameterSpec(ivs.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encryptedBytes = hexToBytes(sSrc);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String encrypt(String sSrc, String key, String ivs) {
        if (sSrc == null || sSrc.length() == 0) {
            return null;
        }
        byte[] encrypted = null;
        try {
            IvParameterSpec iv = new IvParameterSpec(ivs.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            encrypted = cipher.doFinal(sSrc.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // On any failure encrypted stays null, and bytesToHex then returns null to the caller.
            e.getMessage();
        }
        return bytesToHex(encrypted);
    }


    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (hexString.length() < 2) {
            return null;
        }
        // Two characters make one byte, and an odd trailing character is ignored; for example,
        // "abc" yields the single byte 0xab.
        byte[] buffer = new byte[hexString.length() / 2];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return buffer;
    }
}
