/*
 * Holds no state. Subclasses supply both abstract methods and share SOURCE: 26 lower-case letters,
 * 26 upper-case letters and 10 digits, 62 characters in all.
 */
package net.selvobex.lk.vena.funds.util

/**
 * Signs and encrypts a request's params; StaticHolder hands the one in use to the network client,
 * which sends what onEncrypt returns instead of the plain params.
 */
abstract class JueParamDecrypt {

    /**
     * Turns the params of a request to the path url into the params that go on the wire.
     */
    abstract fun onEncrypt(url: String, param: Map<String, Any?>): Map<String, Any?>

    abstract fun generateKey(tag: String): String

    /**
     * The characters generateKey picks from.
     */
    fun getSource(): String = SOURCE

    private companion object {
        const val SOURCE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    }
}
