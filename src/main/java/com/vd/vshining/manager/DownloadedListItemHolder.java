/*
 * Binds one finished download to a list row. bindInfo fills the title, size, duration, source and
 * thumbnail from the DownloadInfo and its MediaResource. It also tags three views with that
 * DownloadInfo, so the shared item listener can tell which download was touched. bindItem routes
 * clicks and long clicks from the row's views to one adapter object. The row shows either a more
 * button or a delete checkbox, chosen by the flag that setEditMode stores, so the mode must be set
 * before bindInfo runs for it to appear.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.vd.vshining.video.MediaResource;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.FormatUtils;

public class DownloadedListItemHolder extends BaseDownloadViewHolder {
    /**
     * Read only in bindInfo and starts false, so a new holder shows the more button until
     * setEditMode(true) is followed by a rebind.
     */
    boolean selectionMode = false;

    public DownloadedListItemHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void bindItem(ClickableItemAdapter itemListener, int position) {
        super.bindItem(itemListener, position);
        // The adapter object is cast to both listener types, so it must implement
        // View.OnClickListener and View.OnLongClickListener or these casts throw
        // ClassCastException; the checkbox gets clicks only.
        bindClickListener(R.id.item_right_container, (View.OnClickListener) itemListener);
        bindClickListener(R.id.item_downloaded_container, (View.OnClickListener) itemListener);
        bindClickListener(R.id.item_delete_check, (View.OnClickListener) itemListener);
        bindLongClickListener(R.id.item_downloaded_container, (View.OnLongClickListener) itemListener);
        bindLongClickListener(R.id.item_right_container, (View.OnLongClickListener) itemListener);
    }

    @Override
    public void bindInfo(DownloadInfo downloadInfo) {
        MediaResource mediaResource = (MediaResource) downloadInfo.getResource();
        // With no resource, the row keeps whatever it showed before.
        if (mediaResource == null) {
            return;
        }
        setText(R.id.item_duration, mediaResource.getDuration());
        setText(R.id.item_source, mediaResource.getOwner().getSource().toString());
        setText(R.id.item_title, downloadInfo.getTitle());
        setText(R.id.item_size, FormatUtils.formatSize(downloadInfo.getTotalSizeInBytes()));
        setTag(R.id.item_downloaded_container, downloadInfo);
        setTag(R.id.item_right_container, downloadInfo);
        setTag(R.id.item_delete_check, downloadInfo);
        // Bit 2 of avType picks the icon: avType 3 gives 3 & 2 = 2 and the video icon, while
        // avType 1 gives 0 and the music icon.
        setImageResource(R.id.item_downloaded_type, (mediaResource.avType & 2) == 2 ? R.drawable.ic_list_video : R.drawable.ic_list_music);
        if (!TextUtils.isEmpty(mediaResource.getOwner().thumbnailUrl)) {
            loadThumbnail(mediaResource.getOwner().thumbnailUrl, mediaResource.getOwner().thumbnailSpareUrl);
        } else {
            setImageResource(R.id.item_icon, R.drawable.ic_video_thumb);
        }
        if (selectionMode) {
            setVisibility(R.id.item_downloaded_more, View.GONE);
            setVisibility(R.id.item_delete_check, View.VISIBLE);
            setChecked(R.id.item_delete_check, downloadInfo.getKey());
            return;
        }
        setVisibility(R.id.item_downloaded_more, View.VISIBLE);
        setVisibility(R.id.item_delete_check, View.GONE);
    }

    @Override
    protected void setEditMode(boolean editMode) {
        this.selectionMode = editMode;
    }
}
