/*
 * A ListView adapter that inflates every row from one layout through ListviewViewHolder and passes
 * each row's holder, item and position to the subclass's convert. getView reuses the holder stored
 * on a recycled row, so convert must set every view it touches on each call. replace and addAll
 * change the list in place, then call notifyDataSetChanged so the ListView redraws.
 */
package net.selvobex.lk.vena.funds.util.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.Collection;
import java.util.List;

/**
 * A ListView adapter over the caller's list, one layout per row; subclasses bind in convert.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    /**
     * This is the same list object the caller passed in, so replace and addAll change the caller's
     * list too, and the list must support clear and addAll.
     */
    protected final List<T> mData;
    private final int mLayoutId;

    public CommonListviewAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mData = data;
    }

    public abstract void convert(ListviewViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside the list gives null instead of throwing, and getView passes that
        // result straight to convert.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * The list becomes exactly list.
     */
    public void replace(Collection<? extends T> list) {
        // A null list leaves the adapter empty.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> list) {
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }
}
