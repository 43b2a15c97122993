// Stand-in for Banner's com.youth.banner.adapter.BannerAdapter: pages of a banner, with a copy at each end for looping.
package com.youth.banner.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * With more than one item, item 0 is a copy of the last and item count+1 a copy of the first, so the banner can
 * page round; {@link #onBindView} gets the real position and the real count.
 */
public abstract class BannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mDatas = new ArrayList<>();

    public BannerAdapter(List<T> datas) {
        if (datas != null) mDatas.addAll(datas);
    }

    public abstract VH onCreateHolder(ViewGroup parent, int viewType);

    public abstract void onBindView(VH holder, T data, int position, int size);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The library's adapter also sets a click listener on each item view for the banner's
        // OnBannerListener; this stub only binds, so item clicks reach nothing.
        int real = getRealPosition(position);
        onBindView(holder, mDatas.get(real), real, getRealCount());
    }

    @Override
    public int getItemCount() {
        int count = getRealCount();
        return count > 1 ? count + 2 : count;
    }

    public int getRealCount() {
        return mDatas.size();
    }

    /** The item shown at adapter position {@code position}. */
    public int getRealPosition(int position) {
        int count = getRealCount();
        if (count <= 1) return 0;
        int real = (position - 1) % count;
        return real < 0 ? real + count : real;
    }
}
