/*
 * RecyclerView adapter that delegates to a wrapped adapter and appends one footer row while in the
 * loading or full state. Item count, view type, view creation and binding each check for the
 * footer first and pass all other positions to the wrapped adapter. setState changes the state and
 * refreshes the whole list, which adds or removes the footer row and updates its visibility.
 */
package com.vd.widget.recyclewrapper.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

/**
 *  给被包装的adapter添加底部加载footer
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int STATE_LOADING = 1;       //正在加载
    public static final int STATE_FULL = 2;          //加载成功
    public static final int STATE_NO_MORE = 3;       //没有更多数据
    /**
     * Reserved view type for the footer; if the wrapped adapter returned this value, its rows
     * would get footer holders.
     */
    public static final int TYPE_FOOTER = Integer.MAX_VALUE;

    private int state = STATE_FULL;

    private RecyclerView.Adapter wrappedAdapter;

    public FooterAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public int getItemCount() {
        // Example: a wrapped adapter with 10 items reports 11 while loading or full, with the
        // footer at position 10. It reports 10 when no more data remains.
        if (state == STATE_LOADING || state == STATE_FULL) { //loading or full: footer shown
            return wrappedAdapter.getItemCount() + 1;
        } else {
            return wrappedAdapter.getItemCount();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid the footer spans every column so it sits on its own row. The layout manager is
        // read at attach time, so it must already be set.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (FooterAdapter.this.getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public int getItemViewType(int position) {
        // The footer check comes first; position + 1 == getItemCount() holds only for the last
        // position.
        if ((state == STATE_LOADING || state == STATE_FULL) && (position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_footer, parent, false);
            return new FooterViewHolder(view);
        }else{
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout footerLayout;

        FooterViewHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.ll_footer);
            TextView loadingText = (TextView) itemView.findViewById(R.id.tv_loading);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            switch (state) {
                case STATE_LOADING: // 正在加载
                    viewHolder.footerLayout.setVisibility(View.VISIBLE);
                    break;
                case STATE_FULL: // 加载成功
                    // INVISIBLE hides the footer but keeps its space, unlike GONE.
                    viewHolder.footerLayout.setVisibility(View.INVISIBLE);
                    break;
                case STATE_NO_MORE:
                    viewHolder.footerLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }

    }

    /**
     * get current state
     */
    public int getState(){
        return this.state;
    }

    /**
     * set current state
     */
    public void setState(int state) {
        // notifyDataSetChanged rebinds every row, not just the footer.
        this.state = state;
        //刷新footerview
        notifyDataSetChanged();
    }
}
