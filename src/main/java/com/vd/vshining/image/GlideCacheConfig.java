package com.vd.vshining.image;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import app.lib.common.log.Logger;

import com.bumptech.glide.j;
import com.bumptech.glide.load.engine.bitmap_recycle.f;
import com.bumptech.glide.load.engine.i;
import com.bumptech.glide.load.engine.k.g;
import com.videodownloader.freevideodownloadhelper.R;

public class GlideCacheConfig {
    private static final int MAX_HEAP = (int) Runtime.getRuntime().maxMemory();
    public static final int CACHE_SIZE = MAX_HEAP / 4;// 默认设置为最大容量的1/4

    final g memoryCache;
    final f bitmapPool;

    private static class InstanceHolder {
        private static GlideCacheConfig instance = new GlideCacheConfig();
    }

    public static GlideCacheConfig getInstance() {
        return GlideCacheConfig.InstanceHolder.instance;
    }

    private GlideCacheConfig() {
        Logger.log("GlideGlobalConfig", "max heap size: %dMB, max cache size: %dMB",
                MAX_HEAP >> 20, CACHE_SIZE >> 20);
        memoryCache = new ResourceCache(CACHE_SIZE);
        bitmapPool = new f(CACHE_SIZE);
    }

    private static class ResourceCache extends g {
        public ResourceCache(int size) {
            super(size);
        }

        @Override
        protected void a(Object key, Object item) {
            b_6((com.bumptech.glide.load.b_2) key, (i) item);
        }

        @Override
        protected void b_6(com.bumptech.glide.load.b_2 key, i<?> item) {
            Object actual = item.get();
            int itemSize = item.getSize();
            int current = b();
            Logger.log("GlideGlobalConfig", "onResourceRemoved %s, size: %dMB, cache: %dMB",
                    actual, itemSize >> 20, current >> 20);
            super.b_6(key, item);
        }
    }


    public void load(Context context, final String cover, final String mainCover, final ImageView coverImg) {
        if (!isActivityAlive(context)) {
            return;
        }
        final com.bumptech.glide.f requestBuilder = j.b(context).a(cover);
        requestBuilder.a_10(new com.bumptech.glide.request.c<String, com.bumptech.glide.load.i.e.b_2>() {
            @Override
            public boolean a(com.bumptech.glide.load.i.e.b_2 resource, String model, com.bumptech.glide.request.g.j<com.bumptech.glide.load.i.e.b_2> target, boolean isFirstResource, boolean isFromMemoryCache) {
                return false;
            }

            @Override
            public boolean a(Exception e, String model, com.bumptech.glide.request.g.j<com.bumptech.glide.load.i.e.b_2> target, boolean isFirstResource) {
                // fall back to the main cover when the cover fails to load
                if (!TextUtils.isEmpty(mainCover)) {
                    final com.bumptech.glide.f requestBuilder = j.b(context).a(mainCover);
                    requestBuilder.b_5(R.drawable.ic_video_thumb);
                    requestBuilder.a(coverImg);
                    return true;
                }
                return false;
            }
        });
        requestBuilder.b_5(R.drawable.ic_video_thumb);
        requestBuilder.a(coverImg);
    }

    public boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing()) {
                return false;
            }
            return true;
        }

        return false;
    }
}
