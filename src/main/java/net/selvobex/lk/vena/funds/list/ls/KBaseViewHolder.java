/*
 * A BaseViewHolder whose setters return KBaseViewHolder so that calls can chain. Every helper
 * looks up the view with getViewOrNull and does nothing when the item layout lacks that id.
 * Network images go through ViewEx.netUrl, or through Glide directly for the unanimated variant.
 */
package net.selvobex.lk.vena.funds.list.ls;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import net.selvobex.lk.vena.funds.util.ViewEx;

/**
 * The lists' view holder: each setter returns the holder, so calls chain.
 */
public class KBaseViewHolder extends BaseViewHolder {

    public KBaseViewHolder(@NonNull View view) {
        super(view);
    }

    @NonNull
    @Override
    public KBaseViewHolder setText(@IdRes int viewId, CharSequence value) {
        // The override exists only to narrow the return type so chaining keeps KBaseViewHolder.
        super.setText(viewId, value);
        return this;
    }

    /**
     * VISIBLE or GONE.
     */
    public KBaseViewHolder setViewVisible(@IdRes int viewId, boolean visible) {
        View view = getViewOrNull(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * VISIBLE or INVISIBLE (the view keeps its room).
     */
    public KBaseViewHolder setJsVisible(@IdRes int viewId, boolean visible) {
        View view = getViewOrNull(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        return this;
    }

    public KBaseViewHolder setViewSelect(@IdRes int viewId, boolean selected) {
        View view = getViewOrNull(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public KBaseViewHolder setImageNetUrl(@IdRes int viewId, String url) {
        ImageView view = getViewOrNull(viewId);
        if (view != null) {
            // A null URL is passed on as "", together with a null callback.
            ViewEx.netUrl(view, url == null ? "" : url, null);
        }
        return this;
    }

    /**
     * The picture at its own size, unanimated (chat pictures and video covers).
     */
    public KBaseViewHolder setImageNetUrlNor(@IdRes int viewId, String url) {
        ImageView view = getViewOrNull(viewId);
        if (view != null) {
            // Glide is bound to the application context, so the load is not cancelled when the
            // screen's activity stops. SOURCE caches the original download, and dontAnimate skips
            // the fade-in.
            Glide.with(view.getContext().getApplicationContext())
                    .load(url == null ? "" : url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(view);
        }
        return this;
    }
}
