/*
 * Turns two lists of DownloadInfo, in progress and finished, into one RecyclerView list. The
 * downloading rows come first, capped at MAX_COLLAPSED_SIZE until the user taps the "more" row,
 * and the downloaded rows follow. getDownloadingDisplayCount sets the boundary that getItemCount,
 * getItemViewType and getItemAt all use, so the three must agree on where the downloaded section
 * starts. Holder clicks come back to onClick, which reads the DownloadInfo stored as the view's
 * tag and then pauses, resumes, opens, deletes or toggles selection. While attached, the adapter
 * listens for DownloadEvent notifications and rebinds only the visible downloading row that
 * changed.
 */
package com.vd.vshining.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.playback.PlayerLauncher;
import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import com.vd.base.utils.ScreenUtils;
import com.vd.support.DownloadEvent;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.download.DownloadListener;
import com.vd.vshining.video.MediaResource;
import com.vd.widget.menu.ItemActionMenu;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.AppConfig;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util.Logger;
import tv.danmaku.ijk.media.player.FfmpegCmd;
import app.common.base.util.CollectionUtils;

public class DownloadAdapter extends ClickableItemAdapter
        implements PopupHelper.PopupCallback {
    /**
     * Number of downloading rows kept on screen while collapsed; with more items than this, the
     * last visible slot becomes the "more" row.
     */
    private final static int MAX_COLLAPSED_SIZE = 5;
    /**
     * Indexed directly by view type, so entries 1 to 5 must follow the numbering returned by
     * getItemViewType; entry 0 matches no type returned there.
     */
    private int[] itemLayouts = {
            R.layout.item_no_content,
            R.layout.item_group_downloading,
            R.layout.item_video_downloading,
            R.layout.item_group_downloading_more,
            R.layout.item_group_downloaded,
            R.layout.item_video_downloaded
    };
    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Owned by the adapter; the setters copy entries into these lists instead of keeping the
     * caller's collections.
     */
    private final List<DownloadInfo> downloadedItems;
    private final List<DownloadInfo> downloadingItems;
    /**
     * Read by the fragment in onResume to decide whether to show the rating dialog.
     */
    public boolean showRatingPrompt;
    private boolean editMode;
    /**
     * Set to true only by a tap on the "more" row; nothing in this class sets it back to false.
     */
    private boolean expanded = false;
    private View.OnLongClickListener longClickListener;
    private ItemActionMenu.MenuListener menuListener;

    /**
     * Key 0 maps to the downloading list and key 1 to the downloaded list, matching the type
     * numbers that the group headers and the fragment pass to countOfType.
     */
    private SparseArray<List<DownloadInfo>> itemsByType;

    public DownloadAdapter(Activity activity, View.OnLongClickListener listener) {
        this.activity = activity;
        this.longClickListener = listener;
        inflater = LayoutInflater.from(activity);
        downloadedItems = new ArrayList<>();
        downloadingItems = new ArrayList<>();
        itemsByType = new SparseArray<>();
        itemsByType.put(0, downloadingItems);
        itemsByType.put(1, downloadedItems);
    }

    /**
     * Keeps the local paths of entries whose avType is exactly 1, so openDownloaded can hand the
     * audio launcher a playlist around the tapped file.
     */
    private ArrayList<String> collectAudioPaths(List<DownloadInfo> list) {
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadInfo info : list) {
            if (info.getResource() instanceof MediaResource && ((MediaResource) info.getResource()).avType == 1) {
                paths.add(info.getLocalFilePath());
            }
        }

        return paths;
    }

    private void toggleDownload(View view, DownloadInfo info) {
        // Only info type 0 can be paused or resumed here; any other type, and null, is ignored.
        if (info == null || info.getInfoType() != 0) {
            return;
        }
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        int res;
        switch (info.getDownloadState()) {
            // States 0, 3 and 4 resume; the icon switches to pause only when the network check
            // lets the download start, otherwise it is left unchanged.
            case 0:
            case 3:
            case 4:
                EventTracker.logEvent("file_downloading_resume", null);
                if (DownloadHelper.downloadWithNetworkCheck(activity, info, downloadStateListener)) {
                    res = R.drawable.ic_list_pause;
                } else {
                    return;
                }
                break;
            case 1:
            case 2:
                EventTracker.logEvent("file_downloading_pause", null);
                AppConfig.getInstance().pause(info.getKey());
                res = R.drawable.icon_list_download_continue;
                break;
            // State 5 opens the file instead of changing the icon.
            case 5:
                openDownloaded(info);
                return;
            default:
                return;
        }

        // Sets the icon at once instead of waiting for a rebind.
        icon.setImageResource(res);
    }

    private void removeDownloading(DownloadInfo info) {
        if (info == null) {
            return;
        }

        // Removes the entry both from the adapter's own copy and from DownloadManager's pending
        // set by key.
        downloadingItems.remove(info);
        DownloadManager.getInstance().removePendingByKey(info.getKey());
        // Type 1 entries also call FfmpegCmd.cancel(), which takes no argument and so is not tied
        // to this entry.
        if (info.getInfoType() == 1) {
            FfmpegCmd.cancel();
        }
        notifyDataSetChanged();
    }

    private ArrayList<String> collectVideoPaths(List<DownloadInfo> list) {
        ArrayList<String> paths = new ArrayList<>();
        for (DownloadInfo info : list) {
            Resource resource = info.getResource();
            // Tests bit 2 of avType, so an avType of 3 counts as video here, while
            // collectAudioPaths, which needs exactly 1, skips it.
            if (resource instanceof MediaResource && (((MediaResource) resource).avType & 2) == 2) {
                paths.add(info.getLocalFilePath());
            }
        }

        return paths;
    }

    private void showMoreMenu(View view, DownloadInfo info) {
        ItemActionMenu popupMenu = new ItemActionMenu(activity);
        popupMenu.setWatchLinkListener(menuListener);
        // Menu kind 3 for entries with avType bit 2 set, 4 for the rest; the full downloaded list
        // is passed along with the chosen entry.
        popupMenu.showMenu(view, info.getResource() instanceof MediaResource && (((MediaResource) info.getResource()).avType & 2)
                == 2 ? 3 : 4, info, downloadedItems);
        EventTracker.logEvent("file_downloaded_more", new Bundle());
    }

    private void onDownloadStatusChanged(DownloadInfo info) {
        // The index in downloadingItems equals the adapter position because downloading rows start
        // at position 0.
        int index = downloadingItems.indexOf(info);
        // An entry in state 5 gets no row update here.
        if (info.getDownloadState() == 5) {
            return;
        }

        // Rows hidden behind the collapsed "more" row have no position, so they are skipped;
        // passing info as the payload allows a partial rebind.
        if (index != -1 && index < getDownloadingDisplayCount()) {
            notifyItemChanged(index, info);
        }
    }

    private void openDownloaded(DownloadInfo info) {
        if (info == null) {
            return;
        }

        Resource resource = info.getResource();
        if (resource == null) {
            return;
        }
        // Plain URL downloads go to ScreenUtils.openFile; media downloads go to the in-app player
        // below.
        if (resource instanceof SimpleURLResource) {
            ScreenUtils.openFile(activity, info.getLocalFilePath());
            return;
        }

        try {
            if (resource instanceof MediaResource) {
                ArrayList<String> paths = new ArrayList<>();
                // avType 1 plays through the audio launcher with the audio list, and every other
                // avType uses the video list; the start index is the tapped path's place in that
                // list, so the third path gives 2.
                if (((MediaResource) resource).avType == 1) {
                    paths = collectAudioPaths(downloadedItems);
                    PlayerLauncher.launchAudio(activity, paths,
                            paths.indexOf(info.getLocalFilePath()));
                } else {
                    paths = collectVideoPaths(downloadedItems);
                    PlayerLauncher.launchVideo(activity, paths,
                            paths.indexOf(info.getLocalFilePath()));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void onDownloadProgress(DownloadInfo info) {
        // Same visible-range check as onDownloadStatusChanged but without the state filter, so
        // every progress event for a visible row rebinds it.
        int index = downloadingItems.indexOf(info);
        if (index != -1 && index < getDownloadingDisplayCount()) {
            notifyItemChanged(index, info);
        }
    }

    // Number of downloading rows shown; capped while the list is collapsed.
    private int getDownloadingDisplayCount() {
        // Example: 8 downloading items give 5 while collapsed and 8 once expanded; 3 items give 3
        // either way.
        int count = downloadingItems.size();
        if (count > MAX_COLLAPSED_SIZE) {
            return expanded ? count : MAX_COLLAPSED_SIZE;
        } else {
            return count;
        }
    }

    private void postListChanged() {
        NotificationCenter.getInstance().post(new SelectionChangedEvent());
    }

    private void toggleSelectAll() {
        // Selects every downloaded key while fewer keys are selected than there are downloaded
        // items, and otherwise clears, so a second tap after a full selection deselects
        // everything.
        if (downloadedItems.size() > BaseDownloadViewHolder.selectedKeys.size()) {
            for (DownloadInfo info : downloadedItems) {
                BaseDownloadViewHolder.setKeySelected(info.getKey(), true);
            }
        } else {
            BaseDownloadViewHolder.clearSelection();
        }
    }

    private boolean hasMoreCollapsed() {
        // True only while the downloading list is longer than the cap and the user has not
        // expanded it.
        if (downloadingItems.size() > MAX_COLLAPSED_SIZE) {
            return !expanded;
        }
        return false;
    }

    // Item count.
    @Override
    public int getItemCount() {
        // While collapsed, the downloading section adds exactly MAX_COLLAPSED_SIZE positions, with
        // the "more" row in the last of them; 8 downloading and 3 downloaded give 8.
        if (hasMoreCollapsed()) {
            return downloadedItems.size() + MAX_COLLAPSED_SIZE;
        }
        return downloadedItems.size() + downloadingItems.size();
    }

    // Attached to the list: start listening for download events.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with the unregister in onDetachedFromRecyclerView so that events stop reaching a
        // detached adapter.
        NotificationCenter.getInstance().register(DownloadEvent.class, downloadEventListener);
    }

    // Binds the row at the given position.
    @Override
    public void onBindViewHolder(BaseDownloadViewHolder holder, int position) {
        DownloadInfo info = getItemAt(position);
        // Edit mode is set before bindInfo because the group holders forward it to their inner
        // holder there, and bindInfo reads it to show or hide the checkbox.
        holder.setEditMode(editMode);
        holder.bindInfo(info);
        holder.bindItem(this, position);
    }

    public void setMenuListener(ItemActionMenu.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setDownloadedItems(Collection<DownloadInfo> items) {
        // Null or empty input leaves the list empty; nothing is notified, so the caller must
        // refresh the view.
        downloadedItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadedItems.addAll(items);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    // View type: 1 downloading header, 2 downloading item, 3 "more" row,
    // 4 downloaded header, 5 downloaded item.
    @Override
    public int getItemViewType(int position) {
        // Example with 8 downloading items collapsed, so the display count is 5: position 0 gives
        // 1, positions 1 to 3 give 2, position 4 gives 3, position 5 gives 4 and later positions
        // give 5. With no downloading items the count is 0, so position 0 falls through to the
        // downloaded header; with one item, position 0 is the downloading header.
        int downloadingCount = getDownloadingDisplayCount();
        if (position < downloadingCount - 1) {
            return position == 0 ? 1 : 2;
        } else if (position == downloadingCount - 1) {
            if (hasMoreCollapsed()) {
                return 3;
            }
            return position == 0 ? 1 : 2;
        } else {
            if (position == downloadingCount) {
                return 4;
            } else {
                return 5;
            }
        }
    }

    // Creates the holder for a view type.
    @Override
    public BaseDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutResId(viewType);
        View view = inflater.inflate(layoutId, parent, false);
        if (view == null) {
            throw new RuntimeException("no content view for viewType = " + viewType);
        }

        // The holder classes follow the same type numbers as the layout table.
        if (viewType == 1) {
            return new DownloadingGroupHolder(activity, view);
        } else if (viewType == 2) {
            return new DownloadingViewHolder(activity, view);
        } else if (viewType == 3) {
            return new MoreActionViewHolder(activity, view);
        } else if (viewType == 4) {
            return new DownloadedGroupHolder(activity, view);
        } else if (viewType == 5) {
            return new DownloadedItemHolder(activity, view);
        }

        // Any type outside 1 to 5 returns null; getItemViewType never produces one.
        return null;
    }

    // Detached from the list: stop listening for download events.
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unregister(DownloadEvent.class, downloadEventListener);
    }

    public void setDownloadingItems(Collection<DownloadInfo> items) {
        // Same copy-and-no-notify rule as setDownloadedItems.
        downloadingItems.clear();
        if (!CollectionUtils.isEmpty(items)) {
            downloadingItems.addAll(items);
        }
    }

    public int countOfType(int type) {
        // Counts the whole list, not the collapsed display count, so the headers show true totals.
        return CollectionUtils.count(itemsByType.get(type));
    }

    public boolean isEditMode() {
        return editMode;
    }

    public DownloadInfo getItemAt(int pos) {
        DownloadInfo info;
        // The boundary is the display count, so while collapsed position 5 maps to downloadedItems
        // index 0 even when more downloading items exist, and the "more" row at position 4 is
        // bound with downloadingItems.get(4).
        int downloadingCount = getDownloadingDisplayCount();
        if (pos < downloadingCount) {
            info = downloadingItems.get(pos);
        } else {
            info = downloadedItems.get(pos - downloadingCount);
        }

        return info;
    }

    public void pauseAllDownloads() {
        for (DownloadInfo info : downloadingItems) {
            // Only info type 0 entries are paused; the others are skipped.
            if (info.getInfoType() == 0) {
                AppConfig.getInstance().pause(info.getKey());
            }
        }
        notifyDataSetChanged();
    }

    protected int getLayoutResId(int viewType) {
        if (viewType < itemLayouts.length) {
            return itemLayouts[viewType];
        } else {
            return 0;
        }
    }

    public void startAllDownloads() {
        for (DownloadInfo info : downloadingItems) {
            if (info.getInfoType() == 0) {
                // The return value is ignored: entries refused by the network check keep their
                // state, and a full refresh follows.
                DownloadHelper.downloadWithNetworkCheck(activity, info, downloadStateListener);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Holders store the DownloadInfo as the tag of the clicked view; views without a tag give
        // null here.
        final DownloadInfo info = (DownloadInfo) view.getTag();
        if (view.getId() == R.id.item_downloaded_container) {
            openDownloaded(info);
            return;
        } else if (view.getId() == R.id.item_right_container) {
            // Outside edit mode the right-hand area opens the item menu; in edit mode it toggles
            // the key in the shared selection and mirrors the change on its checkbox without a
            // rebind.
            if (!editMode) {
                EventTracker.logEvent("file_more", new Bundle());
                showMoreMenu(view, info);
                return;
            }

            if (info != null) {
                BaseDownloadViewHolder.toggleSelection(info.getKey());
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_delete_check);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
            postListChanged();
            return;
        } else if (view.getId() == R.id.item_downloading_container&& !editMode) {
            toggleDownload(view, info);
            return;
        } else if (view.getId() == R.id.item_downloading_delete && !editMode) {
            EventTracker.logEvent("file_downloading_delete", new Bundle());
            FeedbackDialogs.showResAlert(activity, R.string.tip_delete, 0,
                    R.string.btn_ok, R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Removal happens only on the positive button; cancel or dismiss
                                // leaves the download in place.
                                case DialogInterface.BUTTON_POSITIVE:
                                    removeDownloading(info);
                                    break;
                            }
                        }
                    });
            return;
        } else if (view.getId() == R.id.item_delete_check && info != null) {
            BaseDownloadViewHolder.toggleSelection(info.getKey());
            postListChanged();
            return;
        } else if (view.getId() == R.id.item_delete_all) {
            EventTracker.logEvent("downloading_delete", new Bundle());
            toggleSelectAll();
            postListChanged();
        } else if (view.getId() == R.id.item_more) {
            expanded = true;
        } else {
            return;
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes the long press: it forwards it to the host's listener, enters edit mode,
        // announces the change and rebinds every row so the checkboxes appear.
        EventTracker.logEvent("file_edit", new Bundle());
        if (longClickListener != null) {
            longClickListener.onLongClick(view);
        }

        if (!editMode) {
            editMode = true;
        }

        postListChanged();
        notifyDataSetChanged();

        return true;
    }

    private NotificationListener<DownloadEvent> downloadEventListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onNotify(DownloadEvent event) {
            // Type 2 goes to onDownloadProgress and type 1 to onDownloadStatusChanged; other types
            // are ignored.
            if (event.type == 2) {
                DownloadAdapter.this.onDownloadProgress(event.info);
            } else if (event.type == 1) {
                DownloadAdapter.this.onDownloadStatusChanged(event.info);
            }
        }
    };

    private DownloadListener downloadStateListener = new DownloadListener() {
        @Override
        public void onDownloadUpdate(DownloadInfo info, int code) {
            // Only code 0 becomes a status DownloadEvent, which returns through
            // downloadEventListener while the adapter is attached.
            if (code == 0) {
                NotificationCenter.getInstance().post(DownloadEvent.statusEvent(info, null));
            }
        }
    };
}
