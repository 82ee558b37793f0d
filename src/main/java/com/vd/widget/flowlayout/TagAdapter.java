/*
 * Holds the item list for a flow of tag views, builds each view through getView, and tells one
 * registered listener when the data changes.
 */
package com.vd.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Supplies the tag views of a TagFlowLayout from a list of items. */
public abstract class TagAdapter<T> {
    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> data;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> data) {
        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        this.data = data != null ? data : new ArrayList<T>();
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Positions outside 0 to getCount() - 1 throw from the list itself.
        return data.get(position);
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and notifyDataChanged does nothing
     * until one is set.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }
}
