/*
 * Contract for album sources: a FragmentManager entry point, plus chained success and failure
 * callback setters that return the abstract base AnAlbumSource.
 */
package net.selvobex.lk.vena.album.interfaces;

import androidx.fragment.app.FragmentManager;

import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.impl.AnAlbumSource;

public interface AlbumSource<T extends FunctionBean> {

    void execute(FragmentManager manager);

    AnAlbumSource<T> onFailed(FailedCallback callback);

    AnAlbumSource<T> onSuccess(SuccessCallback callback);
}
