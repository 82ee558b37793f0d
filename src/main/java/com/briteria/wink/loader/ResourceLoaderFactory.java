/*
 * Creates a DownloadHelper from the app context and the requesting registry.
 */
package com.briteria.wink.loader;

import android.content.Context;

public interface ResourceLoaderFactory<T, Y> {
    DownloadHelper<T, Y> createLoader(Context context, DownloadHelperContext helperContext);
}
