/*
 * Event carrying a download and a type code: 2 for progress and 1 for status changes. state is set
 * only for status events and stays null for progress events.
 */
package com.vd.support;

import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;

public class DownloadEvent {
    public final int type;
    public final DownloadInfo info;
    /**
     * Not final, because statusEvent assigns it after construction.
     */
    public DownloadState state;

    DownloadEvent(int type, DownloadInfo info) {
        this.type = type;
        this.info = info;
    }

    // type 2: progress event
    static DownloadEvent progressEvent(DownloadInfo downloadInfo) {
        return new DownloadEvent(2, downloadInfo);
    }

    // type 1: state event
    public static DownloadEvent statusEvent(DownloadInfo downloadInfo, DownloadState state) {
        DownloadEvent event = new DownloadEvent(1, downloadInfo);
        event.state = state;
        return event;
    }
}
