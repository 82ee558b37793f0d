/*
 * Fills one in-progress download row from a DownloadInfo. bindInfo picks a branch by resource type
 * and writes the title, sizes or percentage, progress and tags. It then calls updateStatus for the
 * status text and the pause or continue icon, and finally applies editMode, which must be set
 * through setEditMode before bindInfo. A row whose resource is null, or neither a MediaResource
 * nor a SimpleURLResource, is left untouched, so a recycled view keeps its previous content.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.vd.vshining.video.MediaResource;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.util.FormatUtils;
import app.util.Logger;

public class DownloadingViewHolder extends BaseDownloadViewHolder {
    /**
     * Read only at bind time, so changing it does not redraw a row that is already bound.
     */
    boolean editMode = false;

    public DownloadingViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /**
     * The action icon is looked up without a null check, so the layout must contain
     * item_downloading_action. States outside 0 to 4 leave the status empty and the icon as it was
     * from the previous bind. The icon is shown only for info type 0.
     */
    private void updateStatus(DownloadInfo downloadInfo) {
        int state = downloadInfo.getDownloadState();
        String status = "";
        ImageView actionIcon = (ImageView) itemView.findViewById(R.id.item_downloading_action);
        int icon = R.drawable.ic_list_pause;
        // 0, 1: pending; 2: downloading; 3, 4: paused
        switch (state) {
            case 0:
            case 1:
                status = getContext().getString(R.string.download_pending);
                actionIcon.setImageResource(icon);
                break;
            case 2:
                // Info type 0 formats the speed with FormatUtils.formatSize; other types show the
                // raw speed number followed by KB/s.
                if (downloadInfo.getInfoType() == 0) {
                    status = FormatUtils.formatSize(downloadInfo.getTracer().speed) + "/s";
                } else {
                    status = downloadInfo.getTracer().speed + "KB/s";
                }
                actionIcon.setImageResource(icon);
                break;
            case 3:
            case 4:
                status = getContext().getString(R.string.download_paused);
                actionIcon.setImageResource(R.drawable.icon_list_download_continue);
                break;
        }
        actionIcon.setVisibility(downloadInfo.getInfoType() == 0 ? View.VISIBLE : View.GONE);

        setText(R.id.item_speed, status);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void bindItem(ClickableItemAdapter adapter, int position) {
        // The container and the delete button both send clicks to the adapter, which must tell
        // them apart by view.
        super.bindItem(adapter, position);
        bindClickListener(R.id.item_downloading_container, adapter);
        bindClickListener(R.id.item_downloading_delete, adapter);
    }

    @Override
    public void bindInfo(DownloadInfo downloadInfo) {
        Resource resource = downloadInfo.getResource();
        if (resource == null)
            return;
        if (resource instanceof MediaResource) {
            MediaResource mediaResource = (MediaResource)resource;
            setText(R.id.item_duration, mediaResource.getDuration());
            Logger.debug("DOWNLOADING", "DownloadedSizeInBytes : %d  , TotalSizeInBytes : %d ", downloadInfo.getDownloadedSizeInBytes(), downloadInfo.getTotalSizeInBytes());
            String totalSize;
            // Info type 0 shows downloaded and total sizes; other types show only the progress, so
            // 42 becomes 42%.
            if (downloadInfo.getInfoType() == 0) {
                totalSize = FormatUtils.formatSize(downloadInfo.getDownloadedSizeInBytes()) + "/" + FormatUtils.formatSize(downloadInfo.getTotalSizeInBytes());
            } else {
                totalSize = downloadInfo.getDownloadProgress() + "%";
            }
            setText(R.id.item_downloaded, totalSize);
            setText(R.id.item_title, downloadInfo.getTitle());
            // Attaches the DownloadInfo as a tag on the clickable views, so a handler can recover
            // the item from the view it receives.
            setTag(R.id.item_action, downloadInfo);

            setProgress(downloadInfo.getDownloadProgress());
            setTag(R.id.item_downloading_delete, downloadInfo);
            setTag(R.id.item_downloading_container, downloadInfo);
            updateStatus(downloadInfo);
            // avType 1 gets the music icon, and every other value gets the video icon.
            setImageResource(R.id.item_downloaded_type, mediaResource.avType == 1 ? R.drawable.ic_list_music : R.drawable.ic_list_video);
            if (!TextUtils.isEmpty(mediaResource.getOwner().thumbnailUrl))
                loadThumbnail(mediaResource.getOwner().thumbnailUrl, mediaResource.getOwner().thumbnailSpareUrl);
            else
                setImageResource(R.id.item_icon, R.drawable.ic_video_thumb);

            // In edit mode the enabled marker is selected, and the container and delete button are
            // disabled.
            setSelectedState(R.id.item_downloading_enabled, editMode);
            setEnabledState(R.id.item_downloading_container, !editMode);
            setEnabledState(R.id.item_downloading_delete, !editMode);
        } else if (resource instanceof SimpleURLResource) {
            setText(R.id.item_duration, "");
            Logger.debug("DOWNLOADING", "DownloadedSizeInBytes : %d  , TotalSizeInBytes : %d ", downloadInfo.getDownloadedSizeInBytes(), downloadInfo.getTotalSizeInBytes());
            // URL resources always show byte sizes, whatever the info type.
            setText(R.id.item_downloaded, FormatUtils.formatSize(downloadInfo.getDownloadedSizeInBytes()) + "/" + FormatUtils.formatSize(downloadInfo.getTotalSizeInBytes()));
            setText(R.id.item_title, downloadInfo.getTitle());
            setTag(R.id.item_action, downloadInfo);

            setProgress(downloadInfo.getDownloadProgress());
            setTag(R.id.item_downloading_delete, downloadInfo);
            setTag(R.id.item_downloading_container, downloadInfo);
            updateStatus(downloadInfo);
            // URL rows carry no media type, so the type icon is hidden and the launcher icon
            // stands in for a thumbnail.
            setVisibility(R.id.item_downloaded_type, View.GONE);
            setImageResource(R.id.item_icon, R.mipmap.ic_launcher);

            setSelectedState(R.id.item_downloading_enabled, editMode);
            setEnabledState(R.id.item_downloading_container, !editMode);
            setEnabledState(R.id.item_downloading_delete, !editMode);
        }
    }
}
