/*
 * Glide module that sets global options when Glide starts. It points the disk cache at the app's
 * image directory, gives Glide the memory cache and bitmap pool built by GlideCacheConfig, and
 * registers no extra components.
 */
package com.vd.vshining.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.vd.base.utils.AppUtils;
import com.vd.base.utils.DirType;
import com.videodownloader.freevideodownloadhelper.R;

public class GlideGlobalConfig implements com.bumptech.glide.module.GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        // Glide then keeps its request on this resource id instead of the view's plain tag, which
        // leaves setTag free for other code.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
        String diskCache = AppUtils.getDirectoryPath(DirType.image);
        // disk cache in the image directory, size limited only by Integer.MAX_VALUE
        DiskLruCacheFactory cacheFactory = new DiskLruCacheFactory(diskCache, "glide", Integer.MAX_VALUE);
        glideBuilder.setDiskCache(cacheFactory);
        // Reading the singleton here builds it, so the caches that GlideCacheConfig sizes are the
        // ones Glide uses.
        glideBuilder.setMemoryCache(GlideCacheConfig.getInstance().memoryCache);
        glideBuilder.setBitmapPool(GlideCacheConfig.getInstance().bitmapPool);
    }
}
