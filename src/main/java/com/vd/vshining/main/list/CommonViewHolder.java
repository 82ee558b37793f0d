/*
 * Row holder that finds child views by id once, caches them, and offers chainable setters for text
 * and checked state.
 */
package com.vd.vshining.main.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    /**
     * Cache of child views keyed by id, filled lazily by findView; a failed lookup stores null, so
     * it is repeated on the next call.
     */
    private final SparseArray<View> views;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.rootView = itemView;
        views = new SparseArray<View>(10);
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setChecked(int viewId, boolean value) {
        View view = findView(viewId);
        // Views that are neither a CompoundButton nor a CheckedTextView are left unchanged.
        if (view instanceof CompoundButton)
            ((CompoundButton) view).setChecked(value);
        else if (view instanceof CheckedTextView)
            ((CheckedTextView) view).setChecked(value);
        return this;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the view's real class, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }
}
