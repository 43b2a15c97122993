/*
 * Both are called by FileImageView, onShowLoading first for each upload.
 */
package net.selvobex.lk.vena.extra_helper.view

/**
 * Events of a FileImageView: the upload started, then the uploaded names (empty when it failed).
 */
interface FileImageViewCallback {
    fun onResult(ls: MutableList<String>)

    fun onShowLoading()
}
