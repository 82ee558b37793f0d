package com.vd.widget.recyclewrapper.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 *  加载更多监听器
 */
public abstract class LoadMoreListener extends RecyclerView.t {

    private boolean enabled = true;

    private int threshold = 0;

    public abstract void onLoadMore();

    public void setThreshold(int threshold){
        this.threshold = threshold;
    }

    @Override
    public void a(RecyclerView recyclerView, int newState) {
        super.a(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) { //scroll state
            int lastCompletelyVisibleItemPosition = layoutManager.H();
            int itemCount = layoutManager.j() - 1;
            int lastVisibleItem = layoutManager.e();
            if (enabled && lastVisibleItem >= threshold && lastCompletelyVisibleItemPosition >= itemCount) {
                onLoadMore();
            }
        }
    }

    @Override
    public void a(RecyclerView recyclerView, int dx, int dy) {
        super.a(recyclerView, dx, dy);
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

}
