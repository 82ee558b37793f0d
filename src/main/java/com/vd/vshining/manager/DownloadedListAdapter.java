/*
 * RecyclerView adapter for finished downloads, with one row layout per item bound through
 * BaseDownloadViewHolder. The selection lives in the holder's shared static selectedKeys map,
 * keyed by download key. The adapter toggles it from row and checkbox clicks, prunes it in
 * refresh, and posts a SelectionChangedEvent on the NotificationCenter after changes. A row tap
 * plays the listed files starting at the tapped one, or goes to a supplied click listener instead.
 * The right-hand control opens an item menu outside selection mode and toggles selection inside
 * it. A long press turns selection mode on.
 */
package com.vd.vshining.manager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.vd.vshining.video.MediaResource;
import com.vd.widget.menu.ItemActionMenu;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.common.util.ToastUtil;
import app.playback.PlayerLauncher;
import app.stats.EventTracker;
import app.util.Logger;
import app.common.base.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadedListAdapter extends ClickableItemAdapter implements PopupHelper.PopupCallback {
    /**
     * Optional; when set, it replaces the built-in play action for row taps.
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final LayoutInflater inflater;
    /**
     * Owned list that setItems replaces wholesale; adapter positions index straight into it.
     */
    private final List<DownloadInfo> items;
    private final Activity activity;
    private View.OnLongClickListener longClickListener;

    public DownloadedListAdapter(Activity activity, View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.longClickListener = longClickListener;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<DownloadInfo>();
    }

    public DownloadedListAdapter(Activity activity, View.OnLongClickListener longClickListener, OnItemClickListener clickListener) {
        this.activity = activity;
        this.longClickListener = longClickListener;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<DownloadInfo>();
        this.clickListener = clickListener;
    }

    private void showPopupMenu(View view, DownloadInfo info) {
        ItemActionMenu menu = new ItemActionMenu(activity);
        // The cast is unconditional, so any item that reaches the menu must carry a MediaResource.
        int avType = ((MediaResource)info.getResource()).avType;
        // The menu type comes from the avType flags: flag 4 gives 5, else flag 2 gives 3, else 4.
        // For example, avType 6 gives 5 and avType 2 gives 3.
        menu.showMenu(view, (avType & 4) == 4 ? 5 : ((avType & 2) == 2 ? 3 : 4), info, items);
    }

    private void playVideo(DownloadInfo info) {
        // Null infos and infos whose resource is not a MediaResource are ignored.
        if (info == null || !info.fromResource(MediaResource.class)) return;
        try {
            if (false) {
                throw (IOException) null;
            }
            // The path of every listed item goes to the player, in list order, with the tapped
            // item's index as the starting entry.
            ArrayList<String> paths = new ArrayList<String>();
            for (DownloadInfo item : items) {
                paths.add(item.getLocalFilePath());
            }
            PlayerLauncher.launchVideo(activity, paths, items.indexOf(info));
        } catch (final IOException e) {
            Logger.error(e);
            ToastUtil.showToast(activity, R.string.toast_file_not_exists, true);
            DownloadManager.getInstance().removeDownload(info);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void postListChanged() {
        NotificationCenter.getInstance().post(new SelectionChangedEvent());
    }

    // Keeps the user's selection, less the rows that are no longer listed.
    private void syncSelection() {
        List<String> keys = new ArrayList<String>();
        for (DownloadInfo info : items) {
            keys.add(info.getKey());
        }
        // retainAll on the key set view removes those entries from the shared map itself.
        BaseDownloadViewHolder.selectedKeys.keySet().retainAll(keys);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so onCreateViewHolder always receives 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean selectionMode;

    @Override
    public BaseDownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        int layoutId = getLayoutId(type);
        // getLayoutId and createItemView are overridable. A subclass returning 0 from getLayoutId
        // must build the view in createItemView, or the next line throws.
        View itemView = layoutId != 0 ? inflater.inflate(layoutId, viewGroup, false) : createItemView(type);
        if (itemView == null) throw new RuntimeException("no content view for viewType = " + type);

        // Every row gets a DownloadedListItemHolder, whatever its layout.
        return new DownloadedListItemHolder(activity, itemView);
    }

    @Override
    public void onBindViewHolder(BaseDownloadViewHolder holder, int position) {
        DownloadInfo info = getItem(position);
        // Every bind reapplies the adapter's mode, so a mode change only needs
        // notifyDataSetChanged to reach all rows.
        holder.setEditMode(selectionMode);

        holder.bindInfo(info);
        // onClick reads each clicked view's tag as its DownloadInfo, so the holder must tag the
        // views it wires to this adapter.
        holder.bindItem(this, position);
    }

    public void setItems(Collection<DownloadInfo> collection) {
        this.items.clear();
        // setItems sends no change notice; calling refresh afterwards prunes the selection and
        // redraws.
        if (!CollectionUtils.isEmpty(collection))
            items.addAll(collection);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // A full rebind, so every row switches its edit mode.
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean showRatingPrompt;

    public DownloadInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView v) {
        super.onAttachedToRecyclerView(v);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView v) {
        super.onDetachedFromRecyclerView(v);
    }

    // Locks each selected, still unlocked file, as the item menu's lock does.
    public void moveToPrivate() {
        ItemActionMenu menu = new ItemActionMenu(activity);
        // Iterates over a copy of items, so the loop is unaffected if toggling a lock changes the
        // list.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(items)) {
            // Non-media items and items with flag 4 set in avType are skipped.
            if (BaseDownloadViewHolder.selectedKeys.containsKey(info.getKey()) && info.getResource() instanceof MediaResource
                    && (((MediaResource) info.getResource()).avType & 4) != 4) {
                menu.toggleLock(info);
            }
        }
    }

    protected View createItemView(int type) {
        return null;
    }

    public void refresh() {
        // Pruning comes first, so the posted event and the redraw see only keys still in the list.
        syncSelection();
        postListChanged();
        notifyDataSetChanged();
    }

    protected int getLayoutId(int type) {
        return R.layout.item_video_downloaded;
    }

    @Override
    public void onClick(View view) {
        DownloadInfo info = (DownloadInfo) view.getTag();
        // Row container: play, or hand the view to the supplied click listener.
        if (view.getId() == R.id.item_downloaded_container) {
            if (null == clickListener) {
                playVideo(info);
            } else {
                clickListener.onItemClick(view);
            }
        } else if (view.getId() == R.id.item_right_container) {
            // Outside selection mode the menu opens and the method returns, so no selection event
            // is posted.
            if (!selectionMode) {
                showPopupMenu(view, info);
                return;
            } else {
                if (info != null) {
                    // The map and the checkbox are toggled separately; the checkbox flips from its
                    // own checked state, not from the map.
                    BaseDownloadViewHolder.toggleSelection(info.getKey());
                }
                CheckBox cb = (CheckBox) view.findViewById(R.id.item_delete_check);
                if (cb != null) {
                    cb.setChecked(!cb.isChecked());
                }
            }
            postListChanged();
        } else if (view.getId() == R.id.item_delete_check) {
            // A checkbox click with no DownloadInfo in its tag changes nothing.
            if (info == null) {
                return;
            }
            BaseDownloadViewHolder.toggleSelection(info.getKey());
            postListChanged();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Bundle bundle = new Bundle();
        // Every long press logs a file_edit event, even when selection mode is already on.
        EventTracker.logEvent("file_edit", bundle);
        if (null != longClickListener) {
            longClickListener.onLongClick(view);
        }
        if (!selectionMode) {
            // A long press only turns selection mode on; it is turned off through
            // setSelectionMode(false).
            selectionMode = true;
        }
        postListChanged();
        notifyDataSetChanged();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
