/*
 * Holds the broadcast key string used for file scan events.
 */
package net.selvobex.lk.vena.album.constant

const val FILE_SCAN = "file_scan"
