// Stands in for the vendored copy of the video player under this package: the names the code uses,
// joined to the served player (cn.jzvd:jiaozivideoplayer).
package com.example.qiwan.video_player.jzvd

/**
 * These are aliases, not subclasses, so code in this package names the served player classes
 * directly and gets their whole API.
 */
typealias Jzvd = cn.jzvd.Jzvd

typealias JzvdStd = cn.jzvd.JzvdStd

/**
 * The served data source plus the vendored copy's isLocal flag (true for a file on the device).
 */
class JZDataSource(url: String) : cn.jzvd.JZDataSource(url) {
    /**
     * Defaults to false, meaning a network source; set it to true for a file on the device.
     */
    var isLocal: Boolean = false
}
