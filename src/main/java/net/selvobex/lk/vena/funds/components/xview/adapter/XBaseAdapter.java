package net.selvobex.lk.vena.funds.components.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for adapters that supply a view per position; change notification goes through a single
 * DataSetObservable owned here.
 */
public abstract class XBaseAdapter {
    
    public abstract int getCount();

    public abstract View getView(int position, ViewGroup convertView);

    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * <p>Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.</p>
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object to notify when the adapter contents change.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws on a null or already registered observer; the catch logs it, so
        // a repeated registration is ignored.
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     * @see #registerDataSetObserver
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering an observer that is not registered throws; the catch logs it and returns.
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
