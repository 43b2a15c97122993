/*
 * A mutable holder whose three fields stay null until the reply fills them.
 */
package net.selvobex.lk.vena.extra_helper.extra

/**
 * Order data of a Heepay payment, read from the /pay reply.
 */
class PaymentInfo {
    var tokenID: String? = null
    var agentId: String? = null
    var BillNo: String? = null
}
