package com.vd.vshining.image;

import android.content.Context;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.engine.k.d;
import com.vd.base.utils.AppUtils;
import com.vd.base.utils.DirType;
import com.videodownloader.freevideodownloadhelper.R;

public class GlideGlobalConfig implements com.bumptech.glide.q.a_2 {
    @Override
    public void a(Context context, j glide) {
    }

    @Override
    public void a(Context context, k glideBuilder) {
        com.bumptech.glide.request.g.k.a(R.id.glide_tag);
        String diskCache = AppUtils.getDirPath(DirType.image);
        // disk cache in the image directory, size limited only by Integer.MAX_VALUE
        d cacheFactory = new d(diskCache, "glide", Integer.MAX_VALUE);
        glideBuilder.a(cacheFactory);
        glideBuilder.a(GlideCacheConfig.getInstance().memoryCache);
        glideBuilder.a(GlideCacheConfig.getInstance().bitmapPool);
    }
}
