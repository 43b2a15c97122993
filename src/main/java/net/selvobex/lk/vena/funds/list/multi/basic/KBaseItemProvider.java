/*
 * One kind of row in a multi-type list. A provider reports the view type it serves and its layout,
 * builds holders for those rows, fills them in convert, and receives lifecycle and click calls for
 * them. The adapter is held weakly and the context is set from outside, so both are null until
 * setAdapter and setContext have run. Holders are built by reflection from the holder class that
 * the concrete subclass names as H. That class must therefore be a real class with a (View)
 * constructor.
 */
package net.selvobex.lk.vena.funds.list.multi.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity;

/**
 * Lays out and binds one view type of a KBaseProviderMultiAdapter, and takes its clicks.
 */
public abstract class KBaseItemProvider<T extends KNewMultiItemEntity, H extends BaseViewHolder> {

    /**
     * Weak, so a provider never keeps its adapter alive; getAdapter gives null once the adapter
     * has been collected.
     */
    private WeakReference<KBaseProviderMultiAdapter<T, H>> mAdapter;
    private Context mContext;
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();
    private final ArrayList<Integer> childLongClickViewIds = new ArrayList<>();

    public abstract int getItemViewType();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void convert(H helper, T item);

    /**
     * Payload variant of convert; it is empty by default, so a subclass must override it for
     * payloads to change anything.
     */
    public void convert(H helper, T item, List<Object> payloads) {
    }

    public void setAdapter(KBaseProviderMultiAdapter<T, H> adapter) {
        mAdapter = new WeakReference<>(adapter);
    }

    public KBaseProviderMultiAdapter<T, H> getAdapter() {
        return mAdapter == null ? null : mAdapter.get();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Inflates getLayoutId() into a holder of the class this provider names for H.
     */
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createHolder(view);
    }

    public void onViewHolderCreated(H holder, int viewType) {
    }

    public void onViewAttachedToWindow(H holder) {
    }

    public void onViewDetachedFromWindow(H holder) {
    }

    public void onClick(H helper, View view, T data, int position) {
    }

    public boolean onLongClick(H helper, View view, T data, int position) {
        return false;
    }

    public void onChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    public boolean onChildLongClick(BaseViewHolder helper, View view, T data, int position) {
        return false;
    }

    /**
     * Ids are appended in the given order and duplicates are kept; the getter returns this very
     * list, not a copy.
     */
    public void addChildClickViewIds(int... ids) {
        for (int id : ids) {
            childClickViewIds.add(id);
        }
    }

    public ArrayList<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) {
            childLongClickViewIds.add(id);
        }
    }

    public ArrayList<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }

    /**
     * Walks from the runtime class up toward Object. In each generic superclass it takes the first
     * type argument that is a BaseViewHolder class. For FooProvider extends
     * KBaseItemProvider<Item, KBaseViewHolder>, Item is skipped and KBaseViewHolder(View) is
     * called. A type variable in H's place is not a Class, so it is passed over and the search
     * moves to the next superclass.
     */
    @SuppressWarnings("unchecked")
    private H createHolder(View view) {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                if (argument instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) argument)) {
                    try {
                        // A holder class with no (View) constructor fails here and is rethrown as
                        // IllegalStateException. A non-static inner class is one such case,
                        // because its constructor also takes the outer instance.
                        Constructor<?> constructor = ((Class<?>) argument).getDeclaredConstructor(View.class);
                        constructor.setAccessible(true);
                        return (H) constructor.newInstance(view);
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot create " + argument, e);
                    }
                }
            }
        }
        // When no holder class is found, a plain BaseViewHolder is used, which only fits when H is
        // BaseViewHolder itself.
        return (H) new BaseViewHolder(view);
    }
}
