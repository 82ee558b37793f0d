/*
 * Callback told of a download task's progress, given the task itself.
 */
package com.briteria.wink.request;

public interface DownloadTaskListener {

    void onProgress(DownloadTask task);
}
