/*
 * Per-data strategy supplying the target file, request info and URL fetcher.
 */
package com.briteria.wink.loader;

import java.io.File;

public interface DownloadHelper<T, Y> {

    File getFile(T data, Y requestInfo);

    Y getInfo(T data);

    UrlFetcher<T> getFetcher(T data);
}
