/*
 * Abstract DownloadHelper whose request info type is fixed to DownloadInfo.
 */
package com.briteria.wink.loader;

import com.briteria.wink.request.DownloadInfo;

public abstract class BaseDownloadHelper<T> implements DownloadHelper<T, DownloadInfo> {
}
