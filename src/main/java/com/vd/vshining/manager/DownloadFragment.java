/*
 * Hosts the downloads tab: it builds a DownloadAdapter, fills it from DownloadManager's pending
 * and completed lists, and refills it on each DownloadListChangedEvent. The row menu's link action
 * leads to startSearch, which fetches the page through VideoFetchHelper behind a cancellable
 * loading dialog and then offers download options. From the second chosen download on, a rating
 * dialog follows. The host activity supplies the long-click listener, and the EditableTab calls
 * are passed to the adapter. Dialogs, the search helper and the options window are released in
 * onDestroyView.
 */
package com.vd.vshining.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.download.DownloadOptionWindow;
import com.vd.vshining.newmain.EditableTab;
import com.vd.vshining.search.VideoBrowserHelper;
import com.vd.vshining.search.VideoFetchHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.widget.menu.ItemActionMenu;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.request.DownloadInfo;

import java.util.List;

import app.util.Logger;
import app.common.base.util.CollectionUtils;
import app.common.base.util.PreferenceUtils;

public class DownloadFragment extends BaseDownloadFragment
        implements NotificationListener<DownloadListChangedEvent>, EditableTab {
    /**
     * Null until onCreateView; the pause, start and edit-mode methods check it before use.
     */
    DownloadAdapter adapter;
    AlertDialog promptDialog;
    AlertDialog followUpDialog;
    private View rootView;
    private RelativeLayout emptyView;
    RecyclerView recyclerView;
    /**
     * Set in onAttach from the host activity and handed to the adapter, so it must exist before
     * onCreateView.
     */
    private View.OnLongClickListener longClickListener;
    /**
     * Created on the first menu selection.
     */
    private VideoFetchHelper searchManager;
    private DownloadOptionWindow optionWindow;
    private Dialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The empty view starts hidden; refreshList decides its visibility.
     */
    private void bindViews() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.item_no_content);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
    }

    private void setupRecyclerView() {
        adapter = new DownloadAdapter(getActivity(), longClickListener);
        adapter.setMenuListener(new ItemActionMenu.MenuListener() {
            @Override
            public void onSelect(String url) {
                if (searchManager == null) {
                    searchManager = VideoFetchHelper.getInstance();
                }
                // Passing the field keeps one helper in use, the same one the loading dialog's
                // cancel handler releases.
                startSearch(searchManager, url);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void reportTabStats() {
        Bundle bundle = new Bundle();
        // Uses full list sizes, not the collapsed row count; without an adapter only the duration
        // is sent.
        if (adapter != null) {
            bundle.putInt("downloading_size",
                    adapter.countOfType(0));
            bundle.putInt("downloaded_size",
                    adapter.countOfType(1));
        }
        bundle.putLong("duration", getElapsedTime());
        EventTracker.logEvent("file_download_tab", bundle);
    }

    private void refreshList() {
        // Fresh lists are fetched from DownloadManager on every call instead of patching the
        // adapter.
        List<DownloadInfo> downloadingList =
                DownloadManager.getInstance().getPendingList();
        List<DownloadInfo> downloadedList =
                DownloadManager.getInstance().getCompletedList();

        // The empty view shows only when both lists are null or empty.
        if (CollectionUtils.isEmpty(downloadingList)
                && CollectionUtils.isEmpty(downloadedList)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The setters do not notify, so the explicit notifyDataSetChanged is required; any open
        // PopupHelper popup is closed as well.
        adapter.setDownloadingItems(downloadingList);
        adapter.setDownloadedItems(downloadedList);
        adapter.notifyDataSetChanged();
        PopupHelper.dismissPopup();
    }

    private void showLoadingDialog() {
        // Any earlier loading dialog is dismissed first so that only one shows; touches outside do
        // not cancel it, and cancelling releases the search helper.
        dismissLoadingDialog();
        loadingDialog = FeedbackDialogs.showCancelableMessage(
                getActivity(), R.string.tip_download_loading,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        searchManager.release();
                    }
                });
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that onCreateView registered.
        NotificationCenter.getInstance()
                .unregister(DownloadListChangedEvent.class, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each reference is cleared after dismissal.
        if (followUpDialog != null) {
            followUpDialog.dismiss();
            followUpDialog = null;
        }

        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }

        if (searchManager != null) {
            searchManager.release();
        }

        if (optionWindow != null) {
            optionWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Stats are sent only when this fragment is the activity's current tab; the cast requires
        // the host to be a DownloadActivity.
        if (((DownloadActivity)getActivity()).getCurrentFragment() instanceof DownloadFragment) {
            reportTabStats();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the rating dialog when the adapter's flag is set; a rating opens a follow-up
        // feedback dialog, kept in followUpDialog so that onDestroyView can dismiss it.
        if (adapter != null && adapter.showRatingPrompt) {
            promptDialog = FeedbackDialogs.showRatingDialog(getActivity(),
                    new FeedbackDialogs.RatingListener() {
                        @Override
                        public void onRated(float rate) {
                            followUpDialog = FeedbackDialogs.showFeedbackDialog(getActivity());
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Order matters: views are bound before the adapter is built, both exist before
        // refreshList touches emptyView and the adapter, and the listener is registered last.
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        bindViews();
        setupRecyclerView();
        refreshList();
        NotificationCenter.getInstance()
                .register(DownloadListChangedEvent.class, this);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement View.OnLongClickListener; a failed cast is rethrown as a
            // NullPointerException with an explanatory message.
            longClickListener = (View.OnLongClickListener) context;
        } catch (Exception e) {
            throw new NullPointerException("Activity must implements " +
                    "View.OnLongClickListener");
        }
    }

    @Override
    public void onNotify(DownloadListChangedEvent event) {
        // Every list-change event rebuilds both lists from DownloadManager.
        refreshList();
    }

    public void startSearch(VideoFetchHelper searchManager, String url) {
        // A null helper does nothing, not even the loading dialog.
        if (searchManager == null) {
            return;
        }

        showLoadingDialog();
        searchManager.load(url, new VideoFetchHelper.VideoFetchCallback() {
            @Override
            public void onFailed(int errorCode) {
                ToastUtil.showToast(getActivity(), getString(R.string.fetch_fail),
                        false);
                dismissLoadingDialog();
            }

            @Override
            public void onVideoFound(Video video) {
                // Options are offered only when the fetched video has at least one resource;
                // otherwise the dialog just closes with no message.
                if (video != null && video.resources != null && video.resources.size() > 0) {
                    optionWindow = DownloadHelper.showDownloadOptions(getActivity(), video,
                            new VideoBrowserHelper.PageCallback() {
                                @Override
                                public void onVideoResource(MediaResource resource) {
                                    // Persisted counter: the first chosen download raises it from
                                    // 0 to 1 with no dialog, and after that the stored 1 makes
                                    // every later choice show the rating dialog while the counter
                                    // stays at 1.
                                    int downloadCount = PreferenceUtils.getInt(getActivity(),
                                            "download_count", 0);
                                    if (downloadCount < 1) {
                                        PreferenceUtils.putInt(getActivity(),
                                                "download_count", downloadCount + 1);
                                    } else {
                                        promptDialog = FeedbackDialogs.showRatingDialog(getActivity(),
                                                new FeedbackDialogs.RatingListener() {
                                                    @Override
                                                    public void onRated(float rate) {
                                                        followUpDialog = FeedbackDialogs.showFeedbackDialog(getActivity());
                                                    }
                                                });
                                    }
                                }
                            }, "my_file");
                }

                // Runs whether or not options were shown.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public boolean isEditMode() {
        // False until onCreateView has built the adapter.
        if (adapter == null) {
            return false;
        }
        return adapter.isEditMode();
    }

    @Override
    public void clearSelection() {
        // Removes from DownloadManager every download whose key is in the shared selection, then
        // rebinds; the adapter's lists themselves are replaced only by refreshList.
        Logger.debug("DownloadFragment", "delete download size: %d", BaseDownloadViewHolder.selectedKeys.size());
        EventTracker.logEvent("click_download_delete", new Bundle());
        for (String key : BaseDownloadViewHolder.selectedKeys.keySet()) {
            DownloadManager.getInstance().removeDownloadByKey(key);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void pauseAllDownloads() {
        if (adapter != null) {
            adapter.pauseAllDownloads();
        }
    }

    public void startAllDownloads() {
        if (adapter != null) {
            adapter.startAllDownloads();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }
}
