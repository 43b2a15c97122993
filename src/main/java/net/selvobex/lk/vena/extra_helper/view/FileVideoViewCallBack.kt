/*
 * Declares only the callback contract, with no default bodies, so implementers must override both
 * methods.
 */
package net.selvobex.lk.vena.extra_helper.view

/**
 * Events of a FileVideoView: the upload started, then the uploaded names (empty when it failed).
 */
interface FileVideoViewCallBack {
    fun onResult(ls: MutableList<String>)

    fun onShowLoading()
}
