/*
 * Holds the mutable folder list that one media read fills and passes on; the list starts empty.
 */
package net.selvobex.lk.vena.album.media_reader.task

import net.selvobex.lk.vena.album.bean.AlbumFolder

/**
 * The folders one media read found, the all-files folder first.
 */
class ResultWrapper {
    val albumFolders: MutableList<AlbumFolder> = mutableListOf()
}
