/*
 * A multi-type RecyclerView adapter that routes each row to an item provider chosen by view type.
 * Subclasses pick the type for each position in getItemType, and getDefItemViewType passes that
 * type to the base adapter. Holder creation, binding, attach and detach callbacks are then
 * forwarded to the provider registered under that type. A provider must be registered with
 * addItemProvider before its first holder is created, or creation fails with an
 * IllegalStateException. Clicks, long clicks and child clicks reach the provider only if the
 * adapter had no listener of that kind when the holder was bound; an optional KBasePaper can also
 * be stored, read back and cleared.
 */
package net.selvobex.lk.vena.funds.list.multi.basic

import android.annotation.SuppressLint
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * The layout id passed to the base is 0 because views are built by providers in
 * onCreateDefViewHolder.
 */
abstract class KBaseProviderMultiAdapter<T : KNewMultiItemEntity, H : BaseViewHolder>(data: MutableList<T>? = null) :
    BaseQuickAdapter<T, H>(0, data), LoadMoreModule {

    /**
     * Providers are keyed by itemViewType, so registering a second provider with the same type
     * replaces the first; the lazy init is unsynchronized and expects single-thread use.
     */
    protected open val mItemProviders: SparseArray<KBaseItemProvider<T, H>> by lazy(LazyThreadSafetyMode.NONE) { SparseArray() }

    private var fragment: KBasePaper? = null

    fun addItemProvider(provider: KBaseItemProvider<T, H>) {
        // The adapter is set before storing the provider, so the provider already holds its
        // adapter when holders are created.
        provider.setAdapter(this)
        mItemProviders.put(provider.itemViewType, provider)
    }

    open fun attachFragment(fragment: KBasePaper?) {
        this.fragment = fragment
    }

    fun detachFragment() {
        fragment = null
    }

    fun getAttachFragment() : KBasePaper? {
        return fragment
    }

    override fun getDefItemViewType(position: Int): Int {
        return getItemType(data as MutableList<T>, position)
    }

    protected abstract fun getItemType(data: MutableList<out T>, position: Int): Int

    open fun getItemProvider(viewType: Int): KBaseItemProvider<T, H>? {
        return mItemProviders[viewType]
    }

    /**
     * Delegates binding to the provider registered for the holder's view type.
     *
     * @param holder BaseViewHolder
     * @param item   entity data
     */
    override fun convert(holder: H, item: T) {
        // Throws a NullPointerException if no provider is registered for the holder's view type.
        getItemProvider(holder.itemViewType)!!.convert(holder, item)
    }

    override fun convert(holder: H, item: T, payloads: List<Any>) {
        getItemProvider(holder.itemViewType)!!.convert(holder, item, payloads)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): H {
        val itemProvider = getItemProvider(viewType)
        checkNotNull(itemProvider) { "ViewType: $viewType no such provider found，please use addItemProvider() first!" }
        // The context is set before onCreateViewHolder so the provider can use it while building
        // the view, and onViewHolderCreated runs only on the finished holder.
        itemProvider.setContext(parent.context)
        val holder = itemProvider.onCreateViewHolder(parent, viewType);
        itemProvider.onViewHolderCreated(holder, viewType);
        return holder
    }

    override fun onViewAttachedToWindow(holder: H) {
        super.onViewAttachedToWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType)
        // A missing provider is silently ignored here, unlike in convert.
        itemProvider?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: H) {
        super.onViewDetachedFromWindow(holder)
        val itemProvider = getItemProvider(holder.itemViewType);
        itemProvider?.onViewDetachedFromWindow(holder)
    }

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        // The qualified super call selects the LoadMoreModule interface implementation.
        return super<LoadMoreModule>.addLoadMoreModule(baseQuickAdapter)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindViewClickListener(viewHolder: H, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        // Runs after the base binding, so the provider listeners below are only added when the
        // base left the matching adapter listener unset.
        bindClick(viewHolder)
        bindChildClick(viewHolder, viewType)
    }

    @SuppressLint("ClickableViewAccessibility")
    protected open fun bindClick(viewHolder: H) {
        // The check happens once, at bind time, so a listener set later does not remove the
        // provider listener already installed on existing holders.
        if (null == getOnItemClickListener()) {
            viewHolder.itemView.setOnClickListener { v ->
                val position = viewHolder.adapterPosition
                // NO_POSITION means the holder is no longer bound to a valid position, for example
                // during removal, so the click is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                val viewType = viewHolder.itemViewType
                @Suppress("UNCHECKED_CAST")
                mItemProviders[viewType].onClick(
                    viewHolder,
                    v,
                    data[position - headerLayoutCount],
                    position - headerLayoutCount)
            }
        }
        if (null == getOnItemLongClickListener()) {
            viewHolder.itemView.setOnLongClickListener { v ->
                val position = viewHolder.adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed.
                    return@setOnLongClickListener false
                }
                val viewType = viewHolder.itemViewType
                @Suppress("UNCHECKED_CAST")
                mItemProviders[viewType].onLongClick(
                    viewHolder,
                    v,
                    data[position - headerLayoutCount],
                    position - headerLayoutCount);
            }
        }
    }

    protected open fun bindChildClick(viewHolder: H, viewType: Int) {
        if (null == getOnItemChildClickListener()) {
            // Returning here also skips the child long-click setup below, which would find no
            // provider for this type either.
            val provider = getItemProvider(viewType) ?: return
            val ids = provider.childClickViewIds
            provider.setAdapter(this)
            for (childViewId in ids) {
                val childView = viewHolder.itemView.findViewById<View>(childViewId)
                if (childView != null) {
                    // Forces the child to be clickable so it receives the click events forwarded
                    // to the provider.
                    if (!childView.isClickable) {
                        childView.isClickable = true
                    }
                    childView.setOnClickListener { v ->
                        val adapterPosition = viewHolder.bindingAdapterPosition
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        val position = adapterPosition - headerLayoutCount
                        provider.onChildClick(viewHolder,
                            v,
                            data[position],
                            position)
                    }
                }
            }
        }
        //子View长按
        if (null == getOnItemChildLongClickListener()) {
            val provider = getItemProvider(viewType) ?: return
            for (childViewId in provider.childLongClickViewIds) {
                val childView = viewHolder.itemView.findViewById<View>(childViewId)
                if (childView != null) {
                    // Forces the child to be long-clickable so the listener below receives long
                    // presses.
                    if (!childView.isLongClickable) {
                        childView.isLongClickable = true
                    }
                    childView.setOnLongClickListener(View.OnLongClickListener { v ->
                        val position = viewHolder.adapterPosition
                        if (position == RecyclerView.NO_POSITION) {
                            return@OnLongClickListener false
                        }
                        // The provider's result becomes the listener's return value, which decides
                        // whether the long press is consumed.
                        provider.onChildLongClick(viewHolder,
                            v,
                            data[position - headerLayoutCount],
                            position - headerLayoutCount)
                    })
                }
            }
        }
    }
}
