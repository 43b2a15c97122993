/*
 * Checks ApiCrypter's encrypt and decrypt round trip with an MD5-derived key and IV, and its hex
 * conversion.
 */
package net.selvobex.lk.vena.funds.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiCrypterTest {
    private val key = MD5Util.toMd5("lk-demo-key-2026")
    /**
     * Sixteen characters of the digest string, indexes 8 to 23, serve as the IV.
     */
    private val iv = MD5Util.toMd5("10086").substring(8, 24)

    @Test
    fun encryptThenDecryptGivesTheTextBackAndAnotherKeyDoesNot() {
        val json = """{"uid":"7","language":"zh-tw","name":"帳號"}"""
        val hex = ApiCrypter.encrypt(json, key, iv)
        assertNotEquals(json, hex)
        assertEquals(json, ApiCrypter.decrypt(hex, key, iv))
        assertNotEquals(json, ApiCrypter.decrypt(hex, MD5Util.toMd5("another-key"), iv))
    }

    @Test
    fun hexRoundTripKeepsLeadingZeroBytes() {
        val bytes = byteArrayOf(0x0A, 0xFF.toByte(), 0x00)
        // Each byte takes two hex digits, so 0x0A and 0x00 keep their zeros: 0A, FF, 00 give
        // 0aff00.
        assertEquals("0aff00", ApiCrypter.bytesToHex(bytes))
        assertEquals(bytes.toList(), ApiCrypter.hexToBytes("0aff00").toList())
        // Encrypting an empty string is expected to return null.
        assertNull(ApiCrypter.encrypt("", key, iv))
    }
}
