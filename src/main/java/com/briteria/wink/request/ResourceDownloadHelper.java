/*
 * Supplies the download settings for a SimpleURLResource. getInfo() copies its key, title, URL and
 * the resource itself into a new DownloadInfo. getFile() chooses the target path, and getFetcher()
 * returns a no-op fetcher. The constructor is private, so instances come only from the nested
 * factory.
 */
package com.briteria.wink.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.briteria.wink.AppConfig;
import com.briteria.wink.loader.BaseDownloadHelper;
import com.briteria.wink.loader.BaseDownloadHelperFactory;
import com.briteria.wink.loader.DownloadHelper;
import com.briteria.wink.loader.DownloadHelperContext;
import com.briteria.wink.loader.UrlFetcher;
import com.briteria.wink.loader.NoopUrlFetcher;

import java.io.File;
import java.util.Locale;

public class ResourceDownloadHelper extends BaseDownloadHelper<SimpleURLResource> {

    public static class ResourceDownloadHelperFactory extends BaseDownloadHelperFactory<SimpleURLResource> {
        @Override
        public DownloadHelper<SimpleURLResource, DownloadInfo> createLoader(Context context, DownloadHelperContext resolver) {
            return new ResourceDownloadHelper(context);
        }
    }

    private final Context context;

    private ResourceDownloadHelper(Context context) {
        this.context = context;
    }

    @Override
    public DownloadInfo getInfo(SimpleURLResource entity) {
        DownloadInfo info = new DownloadInfo();
        info.setKey(entity.getKey());
        info.setTitle(entity.getTitle());
        info.setResource(entity);
        info.setUrl(entity.getUrl());
        return info;
    }

    @Override
    public File getFile(SimpleURLResource entity, DownloadInfo info) {
        File downloadDir = AppConfig.getInstance().getSettings().getDownloadDir();
        // A download directory set in the settings wins. Otherwise the app's external files
        // directory "winks" is used when media is mounted or external storage is not removable,
        // and the private internal "winks" directory is used in every other case.
        if (downloadDir == null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                downloadDir = context.getExternalFilesDir("winks");
            } else {
                downloadDir = context.getDir("winks", 0);
            }
        }
        // Every "url_" in the key is removed, not only a leading one, so "url_abc" with extension
        // "mp3" becomes "abc.mp3".
        String name = entity.getKey().replace("url_", "");
        String ext = entity.mExt;
        if (TextUtils.isEmpty(ext)) {
            return new File(downloadDir, name);
        } else {
            // Locale.US keeps the name the same whatever the device locale is.
            name = String.format(Locale.US, "%s.%s", name, ext);
            return new File(downloadDir, name);
        }
    }

    @Override
    public UrlFetcher<SimpleURLResource> getFetcher(SimpleURLResource entity) {
        return new NoopUrlFetcher<>();
    }
}
