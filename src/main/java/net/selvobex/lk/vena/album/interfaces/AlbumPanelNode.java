/*
 * Contract for an album page that can finish, handle back presses and expose its feature bean.
 */
package net.selvobex.lk.vena.album.interfaces;

import net.selvobex.lk.vena.album.bean.FunctionBean;

public interface AlbumPanelNode {

    void finish();

    void onBackPressed();

    FunctionBean getFunctionBean();

}
