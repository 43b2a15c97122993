/*
 * Subclass of the album panel that keeps its permission handling and Back behaviour but loads the
 * video preview as the root page instead of the grid.
 */
package net.selvobex.lk.vena.album.ui

import me.yokeyword.fragmentation.ISupportFragment

/**
 * Previews a given list of videos (VideoAlbum(list).toVideoWithView): the album page with the
 * video preview as its first page.
 */
class AlbumSimpleVideoPreviewPaper : AlbumPanel() {

    override fun rootPaper(): ISupportFragment = AlbumVideoPreviewPaper.newInstance()
}
