/*
 * Binds the header row of the in-progress section, which also shows the first in-progress download
 * through an inner DownloadingViewHolder on the same itemView. The header title carries the total
 * count of downloading items. Edit mode is forwarded to the inner holder during bindInfo, so it
 * must be set before binding.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;

public class DownloadingGroupHolder extends BaseDownloadViewHolder {
    DownloadingViewHolder downloadingItemHolder;
    boolean editMode = false;

    public DownloadingGroupHolder(Context ctx, View itemView) {
        super(ctx, itemView);
        downloadingItemHolder = new DownloadingViewHolder(ctx, itemView);
    }

    @Override
    public void setText(int viewId, CharSequence text) {
        // Only the header title is set here; other ids go to the inner holder.
        if (viewId == R.id.item_group) {
            ((TextView)itemView.findViewById(viewId)).setText(text);
        } else {
            downloadingItemHolder.setText(viewId, text);
        }
    }

    @Override
    protected void bindItem(ClickableItemAdapter adapter, int position) {
        downloadingItemHolder.bindItem(adapter, position);
        // Uses the full downloading count, so with 8 items collapsed to 5 rows the title still
        // reports 8.
        int downloadingCount = ((DownloadAdapter)adapter)
                .countOfType(0);
        setText(R.id.item_group, getContext().getResources()
                .getString(R.string.text_downloading, downloadingCount));
    }

    @Override
    public void bindInfo(DownloadInfo info) {
        downloadingItemHolder.setEditMode(editMode);
        downloadingItemHolder.bindInfo(info);
        // The container is marked selected for as long as edit mode is on.
        setSelectedState(R.id.item_container, editMode);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
