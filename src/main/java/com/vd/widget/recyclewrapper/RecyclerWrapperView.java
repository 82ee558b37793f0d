/*
 * Composite view that puts a RecyclerView inside a pull-to-refresh layout and adds a load-more
 * footer. setAdapter wraps the caller's adapter in a FooterAdapter and registers a scroll
 * listener. When the list comes to rest at its end, that listener switches to the loading state
 * and asks the RefreshCallback for more data; a pull gesture calls onRefresh instead. The caller
 * reports the outcome through setLoadState, which updates the footer and re-enables or disables
 * further load-more triggers.
 */
package com.vd.widget.recyclewrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.util.Logger;

import com.baoyz.widget.PullRefreshLayout;
import com.vd.widget.recyclewrapper.listener.LoadMoreListener;
import com.vd.widget.recyclewrapper.adapter.FooterAdapter;
import com.videodownloader.freevideodownloadhelper.R;

/**
 * 带下拉刷新和加载更多的RecyclerView
 */
public class RecyclerWrapperView extends FrameLayout {

    private PullRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout contentView;

    private RefreshCallback refreshCallback;
    private FooterAdapter footerAdapter;
    private LoadMoreListener loadMoreListener;
    /**
     * Mirrors the footer state; it starts as STATE_FULL and is reset from the adapter in
     * setAdapter.
     */
    private int loadState = FooterAdapter.STATE_FULL;//init load state

    public RecyclerWrapperView(Context context) {
        this(context, null);
    }

    public RecyclerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and attached with addView at the end of the constructor.
        contentView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.view_recycle, null);
        if (contentView == null) {
            throw new NullPointerException("the loading view is empty!");
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        refreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.pf_refresh);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(refreshCallback != null){
                    refreshCallback.onRefresh();
                }
            }
        });

        loadMoreListener = new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignores triggers while a load is running, so the callback gets at most one
                // onLoadMore until the caller passes another state to setLoadState.
                if (loadState == FooterAdapter.STATE_LOADING) {
                    Logger.log("devtag", "onLoadMore: current state is loading,return load more");
                    return;
                }
                Logger.log("devtag","onLoadMore: start load more ...");
                setLoadState(FooterAdapter.STATE_LOADING);
                if(refreshCallback != null){
                    refreshCallback.onLoadMore();
                }
            }
        };

        addView(contentView);
    }

    private boolean isValidState(int state) {
        return state == FooterAdapter.STATE_LOADING
                || state == FooterAdapter.STATE_FULL
                || state == FooterAdapter.STATE_NO_MORE;
    }

    public void setLoadState(int state) {
        // Does nothing before setAdapter, and unknown codes are ignored, so loadState only ever
        // moves to one of the three footer states.
        if (footerAdapter == null) {
            return;
        }
        if (!isValidState(state)) {
            return;
        }

        footerAdapter.setState(state);
        loadState = state;
        if (FooterAdapter.STATE_NO_MORE == state) {  //当已经没有更多数据的时候
            if (loadMoreListener != null) {
                loadMoreListener.setEnabled(false);
            }
        }

        // 重新开启加载更多
        if (FooterAdapter.STATE_FULL == state) {
            if (loadMoreListener != null) {
                loadMoreListener.setEnabled(true);
            }
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            throw new RuntimeException("adapter can not be null .....");
        }

        //bind footer
        footerAdapter = new FooterAdapter(adapter);
        recyclerView.setAdapter(footerAdapter);

        // register loadmore listener
        recyclerView.addOnScrollListener(loadMoreListener);

        //default initial state
        this.loadState = footerAdapter.getState();
    }

    /**
     * LoadMoreListener casts the layout manager to LinearLayoutManager, so it must be that class
     * or a subclass. For grids, set it before setAdapter so FooterAdapter can install its span
     * lookup when attached.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            throw new RuntimeException("layoutmanager can not be null ....");
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setRefreshCallBack(RefreshCallback callback) {
        this.refreshCallback = callback;
    }


    public interface RefreshCallback{
        void onRefresh();
        void onLoadMore();
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }


    public void setTriggerCount(int triggerCount){
        if(loadMoreListener == null) return;
        // Load more fires only when the last visible position is at least this value; e.g. 10
        // keeps a list of 8 rows plus footer, last position 8, from triggering.
        loadMoreListener.setThreshold(triggerCount);
    }
}
