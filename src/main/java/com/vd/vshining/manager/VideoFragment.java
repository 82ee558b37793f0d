/*
 * Shows downloaded videos in a tab. It mirrors the music tab, but takes DownloadManager's video
 * list, reads and saves its order under "video_sort_by_type", and sets no row tap listener. The
 * list reloads on DownloadListChangedEvent notifications, registered in onCreateView and
 * unregistered in onDestroyView. Selection, deletion and moving items to private storage go
 * through DownloadedListAdapter and BaseDownloadViewHolder's static selection map.
 */
package com.vd.vshining.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.Logger;
import app.common.base.util.CollectionUtils;
import app.common.base.util.PreferenceUtils;
import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

public class VideoFragment extends BaseDownloadFragment implements NotificationListener<DownloadListChangedEvent> {
    private AlertDialog promptDialog;
    private AlertDialog followUpDialog;
    private RelativeLayout emptyView;
    RecyclerView recyclerView;
    DownloadedListAdapter adapter;
    private int sortType;
    private View rootView;
    private View.OnLongClickListener longClickListener;

    private void loadList(int sortType) {
        // The sorted copy is handed straight to the adapter, not kept in a field.
        List<DownloadInfo> list = DownloadSorter.sortedCopy(DownloadManager.getInstance().getVideoList(), sortType);
        // The empty view appears when there are no videos.
        this.emptyView.setVisibility(CollectionUtils.isEmpty(list) ? View.VISIBLE : View.GONE);
        this.adapter.setItems(list);
        this.adapter.notifyDataSetChanged();
        PopupHelper.dismissPopup();
    }

    /**
     * Must run after rootView is inflated and before initRecycler, which uses recyclerView.
     */
    private void initViews() {
        this.emptyView = (RelativeLayout) this.rootView.findViewById(R.id.item_no_content);
        this.emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
    }

    private void initRecycler() {
        // This constructor gets no item listener, so row taps are not handled by this fragment.
        adapter = new DownloadedListAdapter(getActivity(), longClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void reportTabStats() {
        Bundle bundle = new Bundle();
        if (adapter != null) {
            bundle.putInt("downloaded_size", adapter.getItemCount());
        }

        // Duration is always reported, and the item count only when the adapter exists.
        bundle.putLong("duration", getElapsedTime());
        EventTracker.logEvent("file_video_tab", bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.followUpDialog != null) {
            this.followUpDialog.dismiss();
            this.followUpDialog = null;
        }

        if (this.promptDialog != null) {
            this.promptDialog.dismiss();
            this.promptDialog = null;
        }

        // Pairs with the register call in onCreateView.
        NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, this);
    }

    @Override
    public void onPause() {
        // Stats are reported only when the DownloadActivity's current fragment is a video tab.
        if(((DownloadActivity)getActivity()).getCurrentFragment() instanceof VideoFragment) {
            reportTabStats();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating prompt opens when the adapter has set showRatingPrompt, and rating opens a
        // feedback dialog.
        if (adapter != null && adapter.showRatingPrompt) {
            this.promptDialog = FeedbackDialogs.showRatingDialog(getActivity(), new FeedbackDialogs.RatingListener() {
                @Override
                public void onRated(float rate) {
                    followUpDialog = FeedbackDialogs.showFeedbackDialog(getActivity());
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_download, viewGroup, false);
        initViews();
        initRecycler();
        // Saved sort type, defaulting to 0, newest first. Views and the adapter are ready before
        // loadList uses them.
        this.sortType = PreferenceUtils.getInt(getContext(), "video_sort_by_type", 0);
        loadList(this.sortType);
        NotificationCenter.getInstance().register(DownloadListChangedEvent.class, this);
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement View.OnLongClickListener fails the cast, which is
            // rethrown as a NullPointerException.
            this.longClickListener = (View.OnLongClickListener) context;
        } catch (Exception e) {
            Logger.error(e);
            throw new NullPointerException("Activity must implements View.OnLongClickListener");
        }
    }

    @Override
    public void onNotify(DownloadListChangedEvent downloadListChangedEvent) {
        loadList(this.sortType);
    }

    @Override
    public boolean isEditMode() {
        // Reports false before the adapter is created.
        return adapter == null ? false : adapter.isSelectionMode();
    }

    public void setSortType(int type) {
        // Only types 0 to 3 are stored and persisted. Other values keep the previous order but
        // still reload.
        switch (type) {
            case 0:
                this.sortType = 0;
                PreferenceUtils.putInt(getContext(), "video_sort_by_type", this.sortType);
                break;
            case 1:
                this.sortType = 1;
                PreferenceUtils.putInt(getContext(), "video_sort_by_type", this.sortType);
                break;
            case 2:
                this.sortType = 2;
                PreferenceUtils.putInt(getContext(), "video_sort_by_type", this.sortType);
                break;
            case 3:
                this.sortType = 3;
                PreferenceUtils.putInt(getContext(), "video_sort_by_type", this.sortType);
                break;
        }
        loadList(this.sortType);
    }

    @Override
    public void clearSelection() {
        Logger.d("VideoFragment", "delete download size: %d", BaseDownloadViewHolder.selectedKeys.size());
        Bundle bundle = new Bundle();
        bundle.putInt("file_delete_size", BaseDownloadViewHolder.selectedKeys.size());
        // Unlike the music tab, the reported total comes from DownloadManager's overall count
        // rather than the loaded list size.
        bundle.putLong("downloaded_size", DownloadManager.getInstance().getDownloadCount());
        EventTracker.logEvent("file_video_tab", bundle);

        // Each selected key is removed from DownloadManager, and the selection map is left as is.
        for (String key : BaseDownloadViewHolder.selectedKeys.keySet()) {
            DownloadManager.getInstance().removeDownloadByKey(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void moveToPrivate() {
        // Does nothing until onCreateView has created the adapter.
        if (adapter != null) {
            adapter.moveToPrivate();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if(adapter != null) {
            adapter.setSelectionMode(editMode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
