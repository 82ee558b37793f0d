/*
 * Binds the header row of the finished section, which also shows the first finished download. An
 * inner DownloadedItemHolder on the same itemView does the item binding, while this class sets the
 * header title from the total finished count and wires the delete-all button. Edit mode reaches
 * the inner holder during bindInfo, so the adapter's setEditMode call must come first.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;

public class DownloadedGroupHolder extends BaseDownloadViewHolder {
    /**
     * Shares this holder's itemView, so its view lookups find the same views.
     */
    DownloadedItemHolder downloadedItemHolder;
    boolean editMode = false;

    public DownloadedGroupHolder(Context ctx, View itemView) {
        super(ctx, itemView);
        downloadedItemHolder = new DownloadedItemHolder(ctx, itemView);
    }

    @Override
    public void setText(int viewId, CharSequence text) {
        // Only the header title is set here; other ids go to the inner holder.
        if (viewId == R.id.item_group) {
            ((TextView)itemView.findViewById(viewId)).setText(text);
        } else {
            downloadedItemHolder.setText(viewId, text);
        }
    }

    @Override
    protected void bindItem(ClickableItemAdapter adapter, int position) {
        downloadedItemHolder.bindItem(adapter, position);
        int downloadedCount = ((DownloadAdapter)adapter)
                .countOfType(1);
        // The title uses the size of the whole downloaded list, formatted through
        // R.string.text_downloaded.
        setText(R.id.item_group, getContext().getResources().getString(R.string.text_downloaded,
                downloadedCount));
        bindClickListener(R.id.item_delete_all, (View.OnClickListener)adapter);
    }

    @Override
    public void bindInfo(DownloadInfo info) {
        downloadedItemHolder.setEditMode(editMode);
        downloadedItemHolder.bindInfo(info);
        // Delete-all shows only in edit mode; its click reaches the adapter's onClick, which
        // toggles selecting all items.
        setVisibility(R.id.item_delete_all, editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
