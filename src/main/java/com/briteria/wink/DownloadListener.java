package com.briteria.wink;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

/**
 * Engine callback: progress, state changes and additions/removals of downloads.
 */
public interface DownloadListener {

    void onProgressChanged(DownloadInfo info);

    void onStatusChanged(DownloadInfo info, DownloadState state);

    void onDownloadsAdded(DownloadInfo... infos);

    void onDownloadsRemoved(DownloadInfo... infos);
}
