package net.selvobex.lk.vena.access

/**
 * Implemented by the login screen; every login panel reads and writes the agreement box through it.
 */
interface AuthEventProxy {

    /**
     * Whether the user has ticked the agreement box on any panel of this screen.
     */
    fun agreementAccepted(): Boolean

    fun setAgreementAccepted(agree: Boolean)

    /**
     * True for a login after a password change, or once the agreement is ticked; the account panel
     * then fills in the last account.
     */
    fun isAuthLogin(): Boolean
}
