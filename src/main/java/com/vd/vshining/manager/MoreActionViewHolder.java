/*
 * Row holder that hands all download binding to an inner DownloadingViewHolder built over the same
 * itemView. It then adds a more-actions click target and sets the selected state of item_container
 * from edit mode. Because both holders share one view tree, the inner holder's lookups find this
 * row's views.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;

import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;

public class MoreActionViewHolder extends BaseDownloadViewHolder {

    DownloadingViewHolder downloadingHolder;
    boolean editMode = false;

    public MoreActionViewHolder(Context context, View itemView) {
        super(context, itemView);
        downloadingHolder = new DownloadingViewHolder(context, itemView);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void bindItem(ClickableItemAdapter adapter, int position) {
        downloadingHolder.bindItem(adapter, position);
        bindClickListener(R.id.item_more, adapter);
    }

    @Override
    public void bindInfo(DownloadInfo downloadInfo) {
        // Edit mode is copied first because the inner holder reads it during bindInfo.
        downloadingHolder.setEditMode(editMode);
        downloadingHolder.bindInfo(downloadInfo);
        setSelectedState(R.id.item_container, editMode);
    }


}
