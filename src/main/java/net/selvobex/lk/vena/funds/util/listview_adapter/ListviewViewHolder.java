/*
 * Holds one inflated row and a cache of its child views keyed by view id, so findViewById runs
 * once per id for each row. get either takes the holder kept in a recycled row's tag or inflates a
 * new row and tags it; this is how CommonListviewAdapter reuses rows. Every setter finds its view
 * through getView and does nothing when the row has no view with that id.
 */
package net.selvobex.lk.vena.funds.util.listview_adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.bumptech.glide.Glide;

import net.selvobex.lk.vena.funds.util.ViewEx;

/**
 * The row holder of CommonListviewAdapter: finds each view once, and each setter returns the
 * holder, so calls chain.
 */
public class ListviewViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ListviewViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false because the ListView adds the row itself; the parent is passed
        // only so the layout root's params are applied.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get checks this tag to recognise a recycled row.
        mConvertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new row's.
     */
    public static ListviewViewHolder get(Context context, View convertView, ViewGroup parent,
                                         @LayoutRes int layoutId) {
        // A row whose tag holds something else is not reused, and a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() instanceof ListviewViewHolder) {
            return (ListviewViewHolder) convertView.getTag();
        }
        return new ListviewViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        // A missing id is also stored, as null, but null fails this check, so that id is looked up
        // again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: if the caller's type does not match the view, a
        // ClassCastException is thrown where the result is assigned.
        return (V) view;
    }

    public ListviewViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public ListviewViewHolder setTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(color);
        }
        return this;
    }

    /**
     * VISIBLE or GONE.
     */
    public ListviewViewHolder setVisible(@IdRes int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            // GONE, not INVISIBLE, so a hidden view takes no space in the row.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ListviewViewHolder setViewSelected(@IdRes int viewId, boolean selected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public ListviewViewHolder setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    /**
     * A network image, with placeholder shown until it comes and if it fails.
     */
    public ListviewViewHolder setImageByUrl(@IdRes int viewId, String url, @DrawableRes int placeholder) {
        ImageView view = getView(viewId);
        if (view != null) {
            // Glide's into cancels any earlier load on the same recycled ImageView, so a reused
            // row does not show the previous item's image.
            Glide.with(view.getContext().getApplicationContext())
                    .load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(view);
        }
        return this;
    }

    public ListviewViewHolder setImageByNorUrl(@IdRes int viewId, String url) {
        ImageView view = getView(viewId);
        if (view != null) {
            ViewEx.netUrl(view, url == null ? "" : url, null);
        }
        return this;
    }
}
