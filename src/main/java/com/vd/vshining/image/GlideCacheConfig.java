/*
 * Sizes and builds the in-memory caches that Glide is configured with, and loads cover images into
 * views. One lazily created instance holds a resource cache and a bitmap pool, each sized to a
 * quarter of the maximum heap. The Glide module reads both fields while Glide is being set up. The
 * load method fills an ImageView with a cover image and falls back to a second image URL if the
 * first request fails. It does nothing unless the context is a live Activity.
 */
package com.vd.vshining.image;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.videodownloader.freevideodownloadhelper.R;

public class GlideCacheConfig {
    /**
     * Maximum heap in bytes, read once when the class is initialised.
     */
    private static final int MAX_HEAP = (int) Runtime.getRuntime().maxMemory();
    /**
     * Used separately for the memory cache and the bitmap pool, so together they may take half the
     * heap; for example, a 256MB heap gives 64MB to each.
     */
    public static final int CACHE_SIZE = MAX_HEAP / 4;// 默认设置为最大容量的1/4

    final LruResourceCache memoryCache;
    final LruBitmapPool bitmapPool;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation thread safe without locking.
     */
    private static class InstanceHolder {
        private static GlideCacheConfig instance = new GlideCacheConfig();
    }

    public static GlideCacheConfig getInstance() {
        return GlideCacheConfig.InstanceHolder.instance;
    }

    private GlideCacheConfig() {
        // Shifting right by 20 turns bytes into whole megabytes for the log.
        Logger.log("GlideGlobalConfig", "max heap size: %dMB, max cache size: %dMB",
                MAX_HEAP >> 20, CACHE_SIZE >> 20);
        memoryCache = new ResourceCache(CACHE_SIZE);
        bitmapPool = new LruBitmapPool(CACHE_SIZE);
    }

    /**
     * Logs each eviction and then lets the base class do its normal eviction work.
     */
    private static class ResourceCache extends LruResourceCache {
        public ResourceCache(int size) {
            super(size);
        }

        @Override
        protected void onItemEvicted(com.bumptech.glide.load.Key key, Resource<?> item) {
            Object actual = item.get();
            int itemSize = item.getSize();
            // Read before super runs, so the logged size is the cache size at the moment of
            // eviction.
            int current = getCurrentSize();
            Logger.log("GlideGlobalConfig", "onResourceRemoved %s, size: %dMB, cache: %dMB",
                    actual, itemSize >> 20, current >> 20);
            super.onItemEvicted(key, item);
        }
    }


    public void load(Context context, final String cover, final String mainCover, final ImageView coverImg) {
        // Skips the request when the context is not an Activity or is destroyed or finishing, so
        // no request is tied to a dead screen.
        if (!isActivityAlive(context)) {
            return;
        }
        final com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(cover);
        requestBuilder.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // Returning false lets Glide put the loaded drawable into the target as usual.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                // fall back to the main cover when the cover fails to load
                if (!TextUtils.isEmpty(mainCover)) {
                    final com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(mainCover);
                    requestBuilder.placeholder(R.drawable.ic_video_thumb);
                    requestBuilder.into(coverImg);
                    // Returning true stops Glide from handling the first failure on the target, so
                    // the fallback request owns the ImageView; with no fallback, false leaves the
                    // failure to Glide.
                    return true;
                }
                return false;
            }
        });
        requestBuilder.placeholder(R.drawable.ic_video_thumb);
        requestBuilder.into(coverImg);
    }

    /**
     * Any context that is not an Activity, such as the application context, counts as not alive.
     */
    public boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // On API 17 and up this checks isDestroyed; older versions lack that call, so
            // isFinishing is used instead.
            if (Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing()) {
                return false;
            }
            return true;
        }

        return false;
    }
}
