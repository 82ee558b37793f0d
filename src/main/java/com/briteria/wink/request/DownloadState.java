package com.briteria.wink.request;

/**
 * States of a download; value() is the int kept in DownloadInfo's downloadState.
 */
public enum DownloadState {
    intialized(0), ready(1), active(2), paused(3), stopped(4), completed(5), deleted(-1);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
