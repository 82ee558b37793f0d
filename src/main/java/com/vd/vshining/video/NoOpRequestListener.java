/*
 * Implements RequestListener with an onUpdate that ignores every download update, for callers that
 * need a listener but no callbacks.
 */
package com.vd.vshining.video;

import com.briteria.wink.RequestListener;
import com.briteria.wink.request.DownloadStats;
import com.briteria.wink.request.DownloadTask;

public class NoOpRequestListener implements RequestListener {
    @Override
    public void onUpdate(DownloadTask request, DownloadStats stats) {

    }
}
