/*
 * Binds one finished download row. bindItem sends clicks and long clicks on its containers and
 * checkbox to the adapter, and bindInfo fills the title, size and icons. bindInfo also stores the
 * DownloadInfo as the tag that the adapter's onClick reads back. Media resources and plain URL
 * resources fill different fields, and edit mode swaps the "more" button for a selection checkbox.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vd.vshining.video.MediaResource;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.util.FormatUtils;

public class DownloadedItemHolder extends BaseDownloadViewHolder {
    /**
     * Set through setEditMode before bindInfo and read only there.
     */
    boolean editMode = false;

    public DownloadedItemHolder(Context ctx, View itemView) {
        super(ctx, itemView);
    }

    @Override
    protected void bindItem(ClickableItemAdapter adapter, int position) {
        super.bindItem(adapter, position);
        bindClickListener(R.id.item_right_container, (View.OnClickListener) adapter);
        bindClickListener(R.id.item_delete_check, (View.OnClickListener) adapter);
        bindClickListener(R.id.item_downloaded_container, (View.OnClickListener) adapter);
        // Both containers take the long press, so pressing either one enters edit mode.
        bindLongClickListener(R.id.item_downloaded_container, (View.OnLongClickListener) adapter);
        bindLongClickListener(R.id.item_right_container, (View.OnLongClickListener) adapter);
    }

    @Override
    public void bindInfo(DownloadInfo info) {
        Resource resource = info.getResource();
        // Without a resource nothing is set, not even the tags.
        if (resource == null) {
            return;
        }

        if (resource instanceof MediaResource) {
            MediaResource mediaResource = (MediaResource) resource;
            setText(R.id.item_duration, mediaResource.getDuration());
            setText(R.id.item_source, mediaResource.getOwner().getSource().toString());
            setText(R.id.item_title, info.getTitle());
            setText(R.id.item_size, FormatUtils.formatSize(info.getTotalSizeInBytes()));
            // The tags carry the info to DownloadAdapter.onClick; without them the adapter gets
            // null.
            setTag(R.id.item_delete_check, info);
            setTag(R.id.item_downloaded_container, info);
            setTag(R.id.item_right_container, info);
            // avType 1 gets the music icon, and every other value the video icon.
            setImageResource(R.id.item_downloaded_type, mediaResource.avType == 1 ?
                    R.drawable.ic_list_music : R.drawable.ic_list_video);
            // A non-empty thumbnail URL is loaded together with the spare URL; an empty one shows
            // the placeholder.
            if (!TextUtils.isEmpty(mediaResource.getOwner().thumbnailUrl)) {
                loadThumbnail(mediaResource.getOwner().thumbnailUrl, mediaResource.getOwner().thumbnailSpareUrl);
            } else {
                setImageResource(R.id.item_icon, R.drawable.ic_video_thumb);
            }
            if (editMode) {
                setVisibility(R.id.item_downloaded_more, View.GONE);
                setVisibility(R.id.item_delete_check, View.VISIBLE);
                // The checkbox state comes from the shared selection by key, so it stays correct
                // across rebinds.
                setChecked(R.id.item_delete_check, info.getKey());
            } else {
                setVisibility(R.id.item_downloaded_more, View.VISIBLE);
                setVisibility(R.id.item_delete_check, View.GONE);
            }
        } else if (resource instanceof SimpleURLResource) {
            // Plain URL downloads blank the duration and source, hide the type icon and use the
            // launcher icon as the thumbnail.
            setText(R.id.item_duration, "");
            setText(R.id.item_source, "");
            setText(R.id.item_title, info.getTitle());
            setText(R.id.item_size, FormatUtils.formatSize(info.getTotalSizeInBytes()));
            setTag(R.id.item_delete_check, info);
            setTag(R.id.item_downloaded_container, info);
            setTag(R.id.item_right_container, info);
            setVisibility(R.id.item_downloaded_type, View.GONE);
            setImageResource(R.id.item_icon, R.mipmap.ic_launcher);
            if (editMode) {
                setVisibility(R.id.item_downloaded_more, View.GONE);
                setVisibility(R.id.item_delete_check, View.VISIBLE);
                setChecked(R.id.item_delete_check, info.getKey());
            } else {
                setVisibility(R.id.item_downloaded_more, View.VISIBLE);
                setVisibility(R.id.item_delete_check, View.GONE);
            }
        }
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
