/*
 * Declares one callback a pay web view screen uses for going back.
 */
package net.selvobex.lk.vena.extra_helper.trade

interface PayWebViewActivityIdeal {
    fun pageBack()
}
