package com.briteria.wink.loader;

public interface DownloadListener<T> {
    int getProgress(T data, boolean force);

    void cancel();
}
