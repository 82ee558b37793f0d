/*
 * Callback that receives a download task together with its current statistics.
 */
package com.briteria.wink;

import com.briteria.wink.request.DownloadStats;
import com.briteria.wink.request.DownloadTask;

public interface RequestListener {

    void onUpdate(DownloadTask task, DownloadStats stats);
}
