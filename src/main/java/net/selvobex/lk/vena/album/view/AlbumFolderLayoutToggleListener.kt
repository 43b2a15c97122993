/*
 * A single-method interface, so a Kotlin lambda can serve as the listener.
 */
package net.selvobex.lk.vena.album.view

/**
 * Told each time the folder menu opens or closes.
 */
fun interface AlbumFolderLayoutToggleListener {
    fun onToggle()
}
