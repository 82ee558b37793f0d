/*
 * Abstract factory whose helpers' request info type is fixed to DownloadInfo.
 */
package com.briteria.wink.loader;

import com.briteria.wink.request.DownloadInfo;

public abstract class BaseDownloadHelperFactory<T> implements ResourceLoaderFactory<T, DownloadInfo> {
}
