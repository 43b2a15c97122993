/*
 * A FrameLayout holds a popup menu and a mask behind it and shows or hides both at once with enter
 * and exit animations. It starts hidden, a tap on the mask closes it, and toggle picks show or
 * hide from isShowing. After each change the optional toggle listener is notified, so it can read
 * isOpen to learn the new state.
 */
package net.selvobex.lk.vena.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import net.selvobex.lk.vena.R

/**
 * Album folder popup menu with a mask; both are shown and hidden together with animations.
 */
class AlbumFolderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val albumFolderMaskView: View
    val albumFolderPopupMenuViews: View
    /**
     * Written only by hide and show and read by isOpen and toggle, so it always matches the last
     * call of either.
     */
    private var isShowing = false;
    private var toggleListener: AlbumFolderLayoutToggleListener? = null

    init {
        inflate(context, R.layout.lk_album_folder_layout, this);
        albumFolderMaskView = this.findViewById(R.id.albumFolderMaskView);
        albumFolderPopupMenuViews = this.findViewById(R.id.albumFolderPopupMenuViews);
        // Runs during init, before setToggleListener can be called, so this first hide notifies no
        // listener.
        hide();
        albumFolderMaskView.setOnClickListener {
           hide()
        };
    }
    
    private fun hide() {
        albumFolderPopupMenuViews.visibility = View.GONE
        // The exit animation is attached to each view as it goes GONE, and the enter animation is
        // attached in show as it becomes VISIBLE.
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_drop_out)
        albumFolderMaskView.visibility = View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_out)
        isShowing = false;
        // Runs after isShowing changes, so a listener reading isOpen sees the new state.
        toggleListener?.onToggle()
    }

    private fun show() {
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_drop_in)
        albumFolderMaskView.visibility = View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.lk_dd_mask_in)
        isShowing = true;
        toggleListener?.onToggle()
    }

    fun isOpen():Boolean {
        return isShowing
    }

    /**
     * Each call flips the state, for example a closed layout opens on the first call and closes
     * again on the second.
     */
    fun toggle(){
        if(isShowing){
            hide();
            return;
        }
        show();
    }

    fun setToggleListener(toggle: AlbumFolderLayoutToggleListener){
        this.toggleListener = toggle;
    }

}
