/*
 * Generic RecyclerView adapter that inflates one fixed layout for every row, wraps it in a
 * CommonViewHolder and hands each row's filling to the subclass through onBindItem. The adapter
 * owns its item list: setItems copies the given elements into it and refreshes every row. Binding
 * stores the row position as the item view's tag, and the shared click handler reads that tag back
 * to find the clicked item. On a staggered grid, a row gets full span when it is attached while
 * the list is empty.
 */
package com.vd.vshining.main.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    /**
     * Owned by the adapter; setItems replaces its contents rather than the reference, so the
     * caller's list object is not retained.
     */
    protected List<T> items;
    private int layoutId;
    private LayoutInflater inflater;
    private OnItemClickListener<T> itemClickListener;

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        items = new ArrayList<>();
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    private CommonViewHolder createViewHolder(View view, int viewType) {
        CommonViewHolder viewHolder = new CommonViewHolder(context, view);
        setClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A handler is attached only if a listener is already set, so setOnItemClickListener must be
     * called before holders are created for clicks on them to be reported.
     */
    protected void setClickListener(CommonViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position that onBindViewHolder stored as an Integer tag; this only
                    // works once the holder has been bound.
                    int position = (int) holder.itemView.getTag();
                    itemClickListener.onItemClick(v,
                            position,
                            position < items.size() ? items.get(position) : null);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // A position past the end binds a null item, so onBindItem must accept null; the tag is
        // set after binding for the click handler to read.
        onBindItem(holder, position < items.size() ? items.get(position) : null);
        holder.itemView.setTag(position);
    }

    protected abstract void onBindItem(CommonViewHolder holder, T item);


    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout id of zero means no layout was given, so creation throws instead of inflating.
        if (layoutId != 0) {
            View view = inflater.inflate(layoutId, parent, false);

            return createViewHolder(view, viewType);
        }
        throw new RuntimeException("no recycle view holder layout for viewType = " + viewType);
    }

    @Override
    public void onViewAttachedToWindow(CommonViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        setFullSpanIfEmpty(holder);
    }

    /**
     * Only staggered-grid layout params are changed, and only while the list has no items; other
     * layouts are left untouched.
     */
    protected void setFullSpanIfEmpty(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (items.isEmpty())
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }
}
