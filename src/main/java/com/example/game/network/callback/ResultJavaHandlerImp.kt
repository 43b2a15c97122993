/*
 * A do-nothing base handler whose only behaviour is passing raw text from successRaw to the
 * overridable onResultRaw hook.
 */
package com.example.game.network.callback

/**
 * A ResultJavaHandler that ignores every outcome; subclasses override what they need. The raw text
 * reaches onResultRaw.
 */
open class ResultJavaHandlerImp<T> : ResultJavaHandler<T> {
    override fun success(data: T) {
    }

    /**
     * A subclass that overrides successRaw itself bypasses onResultRaw.
     */
    override fun successRaw(raw: String) {
        onResultRaw(raw)
    }

    override fun failure(e: FuelError) {
    }

    override fun cancel() {
    }

    open fun onResultRaw(result: String) {
    }
}
