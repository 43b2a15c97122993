/*
 * For each path, onStart comes first, then exactly one of onSuccess or onError.
 */
package net.selvobex.lk.vena.extra_helper.luban

import java.io.File

/**
 * Result of one Luban compression; called on the main thread.
 */
interface OnCompressListener {
    fun onStart()

    /**
     * file is the compressed copy, or the source itself when it was filtered out or already small.
     */
    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
