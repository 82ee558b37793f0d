/*
 * Scroll listener that calls onLoadMore when scrolling stops with the last item fully visible and
 * loading is enabled. The layout manager is cast to LinearLayoutManager, so it must be that class
 * or a subclass.
 */
package com.vd.widget.recyclewrapper.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 *  加载更多监听器
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private boolean enabled = true;

    /**
     * Minimum last visible position needed to trigger; the default 0 lets any list trigger.
     */
    private int threshold = 0;

    public abstract void onLoadMore();

    public void setThreshold(int threshold){
        this.threshold = threshold;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) { //scroll state
            int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // Index of the last item; e.g. 20 data rows plus a footer give 20, so the footer
            // itself must be completely visible to trigger.
            int itemCount = layoutManager.getItemCount() - 1;
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (enabled && lastVisibleItem >= threshold && lastCompletelyVisibleItemPosition >= itemCount) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

}
