/*
 * Fragment that hosts an album run. When its view is created it checks the media read permissions
 * that the FunctionBean's type needs, requests the missing ones, and loads the root page into the
 * frame once all are granted. A denial calls the failed callback with ERROR_PERMISSION and pops
 * the panel. Subclasses swap the first page through rootPaper. Back pops child pages until one is
 * left, then closes the panel.
 */
package net.selvobex.lk.vena.album.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import me.yokeyword.fragmentation.ISupportFragment
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * The album page: asks for the permission to read the device's pictures / videos, then hosts the
 * media grid (AlbumPaper) and its previews as children. Refused permission ends the run through the
 * failed callback.
 */
open class AlbumPanel : KBasePaper(), AlbumPanelNode {

    private var mFunctionBean: FunctionBean? = null

    /**
     * Registered in a property initializer, before the fragment is created, because the Activity
     * Result API requires that; registering later throws IllegalStateException.
     */
    private val mPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Every permission must be granted. For an "all" run, granting images but refusing videos
        // still fails. An empty result map passes, since all() on an empty map is true.
        if (it.values.all { granted -> granted }) {
            onPermissionGranted()
        } else {
            // With no bean or no failed callback set, the ?. chain skips the report, and the panel
            // still closes.
            mFunctionBean?.failedCallback?.onFailed(ERROR_PERMISSION, getString(R.string.lk_album_no_permission))
            finish()
        }
    }

    fun setFunctionBean(functionBean: FunctionBean?) {
        mFunctionBean = functionBean
    }

    override fun getFunctionBean(): FunctionBean? = mFunctionBean

    override fun getLayoutId(): Int = R.layout.lk_album_panel

    /**
     * The page the panel shows first.
     */
    protected open fun rootPaper(): ISupportFragment = AlbumPaper.newInstance()

    override fun onInitView(view: View, savedInstanceState: android.os.Bundle?) {
        super.onInitView(view, savedInstanceState)
        // Only permissions not yet granted are requested. For example, on API 33 with a "video"
        // bean and READ_MEDIA_VIDEO already held, the list is empty and the page loads at once.
        val missing = mediaPermissions().filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onPermissionGranted()
        } else {
            mPermissionLauncher.launch(missing.toTypedArray())
        }
    }

    /**
     * From API 33 reading media takes READ_MEDIA_IMAGES / READ_MEDIA_VIDEO (by the media asked
     * for); before that READ_EXTERNAL_STORAGE.
     */
    private fun mediaPermissions(): List<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // A null bean takes the else branch and asks for both permissions.
        return when (mFunctionBean?.mediaType) {
            "image" -> listOf(Manifest.permission.READ_MEDIA_IMAGES)
            "video" -> listOf(Manifest.permission.READ_MEDIA_VIDEO)
            else -> listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        }
    }

    private fun onPermissionGranted() {
        loadRootFragment(R.id.mAlbumFrame, rootPaper())
    }

    override fun finish() {
        // Pops only while attached, so a late permission result, or Back after the panel was
        // removed, does nothing.
        if (isAdded) {
            pop()
        }
    }

    /**
     * Back closes an open preview first, then the album.
     */
    override fun onBackPressed() {
        // With one child entry or none, Back closes the whole panel instead of popping the last
        // page out of it.
        if (childFragmentManager.backStackEntryCount > 1) {
            popChild()
        } else {
            finish()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        onBackPressed()
        // Always returns true: Back is consumed here and never reaches the host's default
        // handling.
        return true
    }

    companion object {
        /**
         * Code passed to the failed callback when media permissions are refused.
         */
        const val ERROR_PERMISSION = 1

        @JvmStatic
        fun newInstance(): AlbumPanel = AlbumPanel()
    }
}
