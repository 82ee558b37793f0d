package com.briteria.wink.loader;

public class NoopDownloadListener<T> implements DownloadListener<T> {

    @Override
    public int getProgress(T data, boolean force) {
        return 0;
    }

    @Override
    public void cancel() {

    }
}
