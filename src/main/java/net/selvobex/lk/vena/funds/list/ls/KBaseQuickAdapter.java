/*
 * A BaseQuickAdapter over one item layout that uses KBaseViewHolder. LoadMoreModule turns on the
 * library's paging support. Subclasses override convert to bind each row, and clears() empties the
 * shown data in place.
 */
package net.selvobex.lk.vena.funds.list.ls;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * A one-layout list adapter over KBaseViewHolder, able to page (loadMoreModule); subclasses bind
 * in convert.
 */
public class KBaseQuickAdapter<T> extends BaseQuickAdapter<T, KBaseViewHolder> implements LoadMoreModule {

    public KBaseQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId, null);
    }

    public KBaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Binds nothing by default, so rows show the layout as inflated until a subclass overrides
     * this.
     */
    @Override
    protected void convert(KBaseViewHolder holder, T item) {
    }

    /**
     * Empties the list.
     */
    public void clears() {
        // Clears the adapter's own list in place and redraws every row, so any outside reference
        // to that list sees it empty.
        getData().clear();
        notifyDataSetChanged();
    }
}
