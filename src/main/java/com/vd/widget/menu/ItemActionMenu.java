/*
 * Builds a popup of download-item actions, picking one of five fixed item lists by an integer menu
 * type, and sends the clicked position to per-item actions: lock or unlock, share, delete, open
 * the source page, convert to audio, or pick another resolution. showMenu wraps showPopup with a
 * listener that dispatches through handleGroupAction to one of two position switches, so the item
 * order in each build method must match the position numbers in handleMenuClick and
 * handlePopupAction. One PopupMenu is kept in a field and reused across calls until dismissPopup
 * clears it. Audio conversion builds a separate DownloadInfo and reports ffmpeg progress through
 * AppConfig's notify calls using state codes 0, 2, 5 and -1.
 */
package com.vd.widget.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.vd.base.utils.ScreenUtils;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.search.DetailActivity;
import com.vd.vshining.share.ShareTarget;
import com.vd.vshining.share.ShareTracker;
import com.vd.vshining.share.SharePopup;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.video.FileNameUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.MediaResourceDao;
import com.vd.vshining.video.Video;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.wink.AppConfig;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;

import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import app.util2.FileShareUtils;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.FfmpegCmd;
import tv.danmaku.ijk.media.player.utils.FFmpegUtil;

public class ItemActionMenu {
    private Activity activity;
    /**
     * Created lazily by showPopup and reused; only dismissPopup sets it back to null.
     */
    private PopupMenu popup;
    /**
     * Optional; when it is null, selectResolution only logs its event.
     */
    private MenuListener watchLinkListener;

    public interface OnItemClickListener {
        void onItemClick(PopupMenu menu, int position);
    }

    public interface MenuListener {
        void onSelect(String watchLink);
    }

    public ItemActionMenu(Activity activity) {
        this.activity = activity;
    }

    public void setWatchLinkListener(MenuListener watchLinkListener) {
        this.watchLinkListener = watchLinkListener;
    }

    /**
     * Returns null when the resource is missing or not a MediaResource; otherwise returns a new
     * DownloadInfo whose key is the source key with "mp3" appended, so a source key "abc" gives
     * "abcmp3".
     */
    private DownloadInfo createAudioCopy(DownloadInfo downloadInfo) {
        Resource resource = downloadInfo.getResource();
        if (resource == null || !(resource instanceof MediaResource)) {
            return null;
        }
        MediaResource mediaResource = (MediaResource) resource;
        DownloadInfo audioInfo = new DownloadInfo();
        audioInfo.setKey(downloadInfo.getKey() + "mp3");
        audioInfo.setTitle(downloadInfo.getTitle());
        MediaResource audioResource = new MediaResource();
        // copyTo runs before the audio-specific fields are set, so these overrides replace the
        // copied values rather than being replaced by them.
        mediaResource.copyTo(audioResource);
        audioResource.avType = MediaResource.AV_TYPE_ONLY_AUDIO;
        audioResource.ext = "mp3";
        audioResource.setMimeType("audio/mpeg");
        // Zeroing the id and clearing the key means the copy does not carry the source record's id
        // and key.
        audioResource.id = 0;
        audioResource.key = null;
        // The resource and the DownloadInfo get the same mp3 path; onEnd in runFfmpegCommand later
        // measures the file at this path to decide success.
        String audioPath = FileNameUtils.replaceExtension(downloadInfo.getLocalFilePath(), "mp3");
        audioResource.localFilePath = audioPath;
        audioInfo.setResource(audioResource);
        audioInfo.setUrl(downloadInfo.getUrl());
        audioInfo.setLocalFilePath(audioPath);
        audioInfo.setInfoType(1);
        return audioInfo;
    }

    /**
     * A null command is ignored with no feedback. When FfmpegCmd.execute returns false, the toast
     * is the only feedback this method gives.
     */
    private void runFfmpegCommand(final DownloadInfo downloadInfo, String[] command) {
        if (command == null) {
            return;
        }
        if (!FfmpegCmd.execute(command, new FfmpegCmd.OnHandleListener() {
            @Override
            public void onBegin() {
                // State 0 marks the start; each progress update then switches the state to 2.
                downloadInfo.setDownloadState(0);
                AppConfig.getInstance().notifyStart(downloadInfo);
            }

            @Override
            public void onProgress(float bytesWritten, int percent) {
                downloadInfo.setDownloadState(2);
                downloadInfo.setDownloadProgress(percent);
                // bytesWritten arrives as a float and is truncated to a long for the tracer.
                downloadInfo.getTracer().bytesDone = (long) bytesWritten;
                AppConfig.getInstance().notifyProgress(downloadInfo);
            }

            @Override
            public void onEnd(int exitCode) {
                // Success needs exit code 0 and a non-empty output file: a missing path, a
                // directory, or any exception while reading the file counts as length 0. For
                // example, exit code 0 with a 0-byte file is still reported as an error with state
                // -1.
                long length;
                try {
                    File file = new File(downloadInfo.getLocalFilePath());
                    if (file.isFile() && file.exists()) {
                        length = file.length();
                    } else {
                        length = 0;
                    }
                } catch (Exception e) {
                    length = 0;
                }
                if (exitCode != 0 || length <= 0) {
                    downloadInfo.setDownloadState(-1);
                    AppConfig.getInstance().notifyError(downloadInfo);
                } else {
                    // The measured file length becomes the total size before the completion notice
                    // is sent.
                    downloadInfo.setTotalSizeInBytes(length);
                    downloadInfo.setDownloadState(5);
                    AppConfig.getInstance().notifyComplete(downloadInfo);
                }
            }
        })) {
            ToastUtil.showToast(this.activity, R.string.convert_waiting, false);
        }
    }

    /**
     * Precondition: the resource must be a MediaResource with a non-null owner, since the cast and
     * getOwner are not checked. The event is logged whether or not a listener is set.
     */
    public void selectResolution(DownloadInfo downloadInfo) {
        if (this.watchLinkListener != null) {
            this.watchLinkListener.onSelect(((MediaResource) downloadInfo.getResource()).getOwner().watchLink);
        }
        EventTracker.logEvent("file_more_resolution", new Bundle());
    }

    /**
     * Position order that handleMenuClick expects: 0 lock, 1 share, 2 delete, 3 convert to audio,
     * 4 website, 5 other resolution.
     */
    private List<ActionItem> buildFileMenu() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.string.more_lock, -1));
        items.add(new ActionItem(R.string.more_share, -1));
        items.add(new ActionItem(R.string.more_delete, -1));
        items.add(new ActionItem(R.string.popup_convert_audio, -1));
        items.add(new ActionItem(R.string.more_goto_web, -1));
        items.add(new ActionItem(R.string.popup_download_other, -1));
        return items;
    }

    /**
     * Each of the four entries pairs a date or name label with the order or reverse icon;
     * showMenu's dispatch ignores type 2, so these clicks reach only a listener passed straight to
     * showPopup.
     */
    private List<ActionItem> buildSortMenu() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.string.popup_sort_by_date, R.drawable.ic_sort_order));
        items.add(new ActionItem(R.string.popup_sort_by_date, R.drawable.ic_sort_reverse));
        items.add(new ActionItem(R.string.popup_sort_by_name, R.drawable.ic_sort_order));
        items.add(new ActionItem(R.string.popup_sort_by_name, R.drawable.ic_sort_reverse));
        return items;
    }

    /**
     * Position order that handlePopupAction expects: 0 lock, 1 share, 2 delete, 3 website.
     */
    private List<ActionItem> buildMoreMenu() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.string.more_lock, -1));
        items.add(new ActionItem(R.string.more_share, -1));
        items.add(new ActionItem(R.string.more_delete, -1));
        items.add(new ActionItem(R.string.more_goto_web, -1));
        return items;
    }

    /**
     * handleGroupAction has no branch for type 1, so these clicks only reach a listener passed
     * straight to showPopup.
     */
    private List<ActionItem> buildDownloadingMenu() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.string.popup_resume_all, -1));
        items.add(new ActionItem(R.string.popup_pause_all, -1));
        return items;
    }

    /**
     * Same order as buildMoreMenu with unlock at position 0; toggleLock decides lock or unlock
     * from the resource's flag, not from this label.
     */
    private List<ActionItem> buildUnlockMenu() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(R.string.more_unlock, -1));
        items.add(new ActionItem(R.string.more_share, -1));
        items.add(new ActionItem(R.string.more_delete, -1));
        items.add(new ActionItem(R.string.more_goto_web, -1));
        return items;
    }

    /**
     * Types 1 to 5 select a list; any other value yields an empty list, and showPopup still shows
     * the popup with no items.
     */
    private List<ActionItem> buildMenu(int menuType) {
        if (menuType == 1) {
            return buildDownloadingMenu();
        }
        if (menuType == 2) {
            return buildSortMenu();
        }
        if (menuType == 3) {
            return buildFileMenu();
        }
        if (menuType == 4) {
            return buildMoreMenu();
        }
        if (menuType == 5) {
            return buildUnlockMenu();
        }
        return new ArrayList<>();
    }

    /**
     * The field is cleared only when the popup was showing, so a hidden popup stays for reuse. If
     * dismiss throws, the exception is logged and the field keeps its value, because the
     * assignment comes after dismiss.
     */
    public void dismissPopup() {
        try {
            if (this.popup != null && this.popup.isShowing()) {
                this.popup.dismiss();
                this.popup = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Does nothing before the first showPopup or after dismissPopup has cleared the popup.
     */
    public void selectItem(int index) {
        if (this.popup != null) {
            this.popup.setSelectedIndex(index);
        }
    }

    /**
     * The listener and items are replaced on every call, so a reused popup never keeps the
     * previous menu's entries. The size is updated for the new items before the location is
     * calculated, and the x position is shifted 8dp to the left.
     */
    public void showPopup(View view, int menuType, OnItemClickListener onItemClickListener) {
        if (view == null) {
            return;
        }
        if (this.popup == null) {
            this.popup = new PopupMenu(this.activity);
        }
        this.popup.setOnItemClickListener(onItemClickListener);
        this.popup.setItems(buildMenu(menuType));
        this.popup.updateSize();
        int[] location = this.popup.calculateLocation(view);
        this.popup.showAtLocation(view, Gravity.TOP | Gravity.START, location[0] - ScreenUtils.dpToPx(this.activity, 8.0f), location[1]);
    }

    // Menu type 3 is the file menu; types 4 and 5 are the lock / unlock menus.
    private void handleGroupAction(View view, int menuType, int position, DownloadInfo downloadInfo, List<DownloadInfo> list) {
        // Types 1 and 2 and any unknown type fall to the default branch, so clicks on those menus
        // do nothing through showMenu.
        switch (menuType) {
            case 3:
                handleMenuClick(view, position, downloadInfo, list);
                return;
            case 4:
            case 5:
                handlePopupAction(view, position, downloadInfo, list);
                return;
            default:
                return;
        }
    }

    /**
     * The parameters are final so the anonymous listener can capture them; the same downloadInfo
     * and list are used for whichever position is clicked.
     */
    public void showMenu(final View view, final int menuType, final DownloadInfo downloadInfo, final List<DownloadInfo> list) {
        showPopup(view, menuType, new OnItemClickListener() {
            @Override
            public void onItemClick(PopupMenu popupMenu, int position) {
                ItemActionMenu.this.handleGroupAction(view, menuType, position, downloadInfo, list);
            }
        });
    }

    /**
     * Non-media resources yield an empty bundle. media_type is "video" only when every bit of
     * AV_FLAG_VIDEO is set in avType; otherwise it is "audio".
     */
    private Bundle createMediaBundle(Resource resource) {
        Bundle bundle = new Bundle();
        if (resource instanceof MediaResource)
            bundle.putString("media_type", (((MediaResource) resource).avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO ? "video" : "audio");
        return bundle;
    }

    /**
     * The source path is read first because ffmpeg reads from it while writing to the copy's path.
     * Three cases stop the run: no copy (non-media resource) and an empty target path both show
     * the fail toast, and a copy AppConfig already contains shows the already-downloaded toast.
     */
    public void convertToAudio(final DownloadInfo downloadInfo) {
        EventTracker.logEvent("file_more_convert", new Bundle());
        final String localFilePath = downloadInfo.getLocalFilePath();
        DownloadInfo audioInfo = createAudioCopy(downloadInfo);
        if (audioInfo == null) {
            ToastUtil.showToast(this.activity, R.string.convert_fail, false);
            return;
        }
        String audioPath = audioInfo.getLocalFilePath();
        if (TextUtils.isEmpty(audioPath)) {
            ToastUtil.showToast(this.activity, R.string.convert_fail, false);
        } else if (AppConfig.getInstance().contains(audioInfo)) {
            ToastUtil.showToast(this.activity, R.string.toast_download_already, false);
        } else {
            // If extractAudio yields null, runFfmpegCommand returns without any toast.
            runFfmpegCommand(audioInfo, FFmpegUtil.extractAudio(localFilePath, audioPath));
        }
    }

    public void share(DownloadInfo downloadInfo, View view) {
        dismissPopup();
        EventTracker.logEvent("file_more_share", createMediaBundle(downloadInfo.getResource()));
        SharePopup.dismiss();
        ShareTracker.logMoreShareClick(ShareType.video.toString());
        Resource resource = downloadInfo.getResource();
        if (resource instanceof MediaResource) {
            FileShareUtils.shareFile(this.activity, new File(downloadInfo.getLocalFilePath()), ((MediaResource) resource).avType == MediaResource.AV_TYPE_ONLY_AUDIO ? "audio/*" : "video/*");
        } else if (resource instanceof SimpleURLResource) {
            ShareTarget shareTarget = new ShareTarget();
            shareTarget.type = ShareType.app;
            SharePopup.show(this.activity, view, shareTarget);
        }
    }

    /**
     * Logs the event and closes the menu at once, but removes nothing until the dialog's positive
     * button is pressed; any other button leaves both the list and the manager unchanged.
     */
    public void delete(final DownloadInfo downloadInfo, final List<DownloadInfo> list) {
        Bundle bundle = new Bundle();
        if (downloadInfo.getResource() instanceof MediaResource)
            bundle.putString("media_type", (((MediaResource) downloadInfo.getResource()).avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO ? "video" : "audio");
        EventTracker.logEvent("file_more_delete", bundle);
        dismissPopup();
        FeedbackDialogs.showResAlert(this.activity, R.string.tip_delete, 0, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Removes the item from the caller's list first, then from DownloadManager by
                    // the item's key.
                    list.remove(downloadInfo);
                    DownloadManager.getInstance().removeDownloadByKey(downloadInfo.getKey());
                }
            }
        });
    }

    /**
     * The page URL is the owner's watch link unless that is empty or the literal string "null", in
     * which case the resource's own URL is used. Non-media resources open nothing, but the popup
     * is still dismissed.
     */
    public void openWebsite(DownloadInfo downloadInfo) {
        EventTracker.logEvent("file_more_website", createMediaBundle(downloadInfo.getResource()));
        Resource resource = downloadInfo.getResource();
        if (resource instanceof MediaResource) {
            MediaResource mediaResource = (MediaResource) resource;
            Video owner = mediaResource.getOwner();
            Intent intent = new Intent(this.activity, DetailActivity.class);
            intent.putExtra("url",
                    !TextUtils.isEmpty(owner.watchLink) && !"null".equals(owner.watchLink) ? owner.watchLink
                    : mediaResource.getUrl());
            this.activity.startActivity(intent);
        }
        dismissPopup();
    }

    /**
     * Lock state comes from the resource's flag, not from the menu type, so position 0 either
     * locks or unlocks. If the resource has no path, it is filled from the DownloadInfo before the
     * manager call that works on the file.
     */
    public void toggleLock(DownloadInfo downloadInfo) {
        dismissPopup();
        Resource resource = downloadInfo.getResource();
        Bundle bundle = new Bundle();
        if (resource instanceof MediaResource) {
            MediaResource mediaResource = (MediaResource) resource;
            if (TextUtils.isEmpty(mediaResource.localFilePath)) {
                mediaResource.localFilePath = downloadInfo.getLocalFilePath();
            }
            // Bit 4 of avType marks a locked file.
            if ((mediaResource.avType & MediaResource.AV_FLAG_LOCK) == MediaResource.AV_FLAG_LOCK) {
                // XOR clears the flag here because the test above has just shown it is set.
                mediaResource.avType ^= MediaResource.AV_FLAG_LOCK;
                DownloadManager.getInstance().unlockVideoFile(mediaResource);
                bundle.putString("media_type", (mediaResource.avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO ? "video" : "audio");
                EventTracker.logEvent("file_more_unlock", bundle);
            } else {
                bundle.putString("media_type", (mediaResource.avType & MediaResource.AV_FLAG_VIDEO) == MediaResource.AV_FLAG_VIDEO ? "video" : "audio");
                EventTracker.logEvent("file_more_lock", bundle);
                // In this branch the event is logged before the flag is set; in the unlock branch
                // the flag is cleared before logging.
                mediaResource.avType |= MediaResource.AV_FLAG_LOCK;
                DownloadManager.getInstance().lockVideoFile(mediaResource);
            }
            // The resource's path, as left by lockVideoFile or unlockVideoFile, is copied back to
            // the DownloadInfo so the two agree before the resource is saved and AppConfig is
            // updated. The list-changed event is posted last, after both are stored.
            downloadInfo.setLocalFilePath(mediaResource.localFilePath);
            MediaResourceDao.getInstance().save(mediaResource);
            AppConfig.getInstance().update(downloadInfo);
            ScreenUtils.revealFile(this.activity, mediaResource.localFilePath);
            NotificationCenter.getInstance().post(new DownloadListChangedEvent());
        } else if (resource instanceof SimpleURLResource) {
            // URL resources are never locked; position 0 copies their path instead.
            ScreenUtils.copyPath(this.activity, downloadInfo.getLocalFilePath());
        }
    }

    /**
     * Positions outside 0 to 3 are ignored.
     */
    private void handlePopupAction(View view, int position, DownloadInfo downloadInfo, List<DownloadInfo> list) {
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        openWebsite(downloadInfo);
                    }
                } else {
                    delete(downloadInfo, list);
                }
            } else {
                share(downloadInfo, view);
            }
        } else {
            toggleLock(downloadInfo);
        }
    }

    /**
     * Positions outside 0 to 5 are ignored; the branch order mirrors buildFileMenu.
     */
    private void handleMenuClick(View view, int position, DownloadInfo downloadInfo, List<DownloadInfo> list) {
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        if (position != 4) {
                            if (position == 5) {
                                selectResolution(downloadInfo);
                            }
                        } else {
                            openWebsite(downloadInfo);
                        }
                    } else {
                        convertToAudio(downloadInfo);
                    }
                } else {
                    delete(downloadInfo, list);
                }
            } else {
                share(downloadInfo, view);
            }
        } else {
            toggleLock(downloadInfo);
        }
    }
}
