/*
 * Download listener that republishes each download callback as an event on NotificationCenter.
 * Progress and status changes become DownloadEvent objects, and batch additions or removals become
 * BatchEvent objects. A status change to completed also logs a download_success analytics event
 * with an empty bundle.
 */
package com.vd.support;

import android.os.Bundle;

import app.util.Logger;
import app.stats.EventTracker;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.wink.DownloadListener;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public class DownloadCallback implements DownloadListener {
    @Override
    public void onProgressChanged(DownloadInfo downloadInfo) {
        Logger.info("TubeWinkCallback", "Wink onProgressChanged:  %d", downloadInfo.getDownloadProgress());
        // Progress events carry no state; subscribers read the progress from the DownloadInfo
        // itself.
        NotificationCenter.getInstance().post(DownloadEvent.progressEvent(downloadInfo));
    }

    @Override
    public void onStatusChanged(DownloadInfo downloadInfo, DownloadState downloadState) {
        Logger.info("TubeWinkCallback", "Wink Download onStatusChanged:  %s", downloadState.name());
        NotificationCenter.getInstance().post(DownloadEvent.statusEvent(downloadInfo, downloadState));
        // Only the completed state is tracked for analytics; every state is still posted above.
        if (DownloadState.completed.equals(downloadState)) {
            Bundle bundle = new Bundle();
            EventTracker.logEvent("download_success", bundle);
        }
    }

    @Override
    public void onDownloadsAdded(DownloadInfo... downloadInfos) {
        // batch type 0: tasks added
        NotificationCenter.getInstance().post(new BatchEvent(0, downloadInfos));
    }

    @Override
    public void onDownloadsRemoved(DownloadInfo... downloadInfos) {
        // batch type 1: tasks removed
        NotificationCenter.getInstance().post(new BatchEvent(1, downloadInfos));
    }
}
