/*
 * Plugs media resources into the download library: getInfo builds the DownloadInfo record, getFile
 * picks the target file and getFetcher supplies the object that refreshes the stream URL, while
 * the nested factory is how the library obtains this helper. The target directory comes from
 * preferences when a custom mode is set and otherwise from the app's video directory. The file
 * name is built from the title, the key and an extension.
 */
package com.vd.vshining.video;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.base.utils.AppUtils;
import com.vd.base.utils.DirType;
import com.briteria.wink.loader.DownloadHelper;
import com.briteria.wink.loader.DownloadHelperContext;
import com.briteria.wink.loader.ResourceLoaderFactory;
import com.briteria.wink.loader.UrlFetcher;
import com.briteria.wink.request.DownloadInfo;
import common.app.core.util.FileSanitizer;
import app.common.base.util.PreferenceUtils;
import app.media.MimeExtMap;

import java.io.File;

public class MediaResourceDownloader implements DownloadHelper<MediaResource, DownloadInfo> {
    private final Context context;

    protected MediaResourceDownloader(Context context) {
        this.context = context;
    }

    /**
     * Uses the "download_path" preference only when the "mode" preference is nonzero and the path
     * is non-empty, otherwise the video directory; the directory is created if absent before the
     * name is resolved in it.
     */
    public static File getDownloadFile(Context context, String filename) {
        File dir = null;
        int mode = PreferenceUtils.getInt(context, "mode", 0);
        if (mode != 0) {
            String filePath = PreferenceUtils.getString(context, "download_path", null);
            if (!TextUtils.isEmpty(filePath)) {
                dir = new File(filePath);
            }
        }
        if (dir == null) {
            dir = AppUtils.getDirectory(DirType.video);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, filename);
    }

    @Override
    public DownloadInfo getInfo(MediaResource mediaResource) {
        DownloadInfo dw = new DownloadInfo();
        dw.setKey(mediaResource.getKey());
        dw.setTitle(mediaResource.getTitle());
        dw.setResource(mediaResource);
        dw.setUrl(mediaResource.getUrl());
        mediaResource.registerWithOwner();
        return dw;
    }

    @Override
    public File getFile(MediaResource mediaResource, DownloadInfo downloadInfo) {
        // The extension lookup falls through three sources: the resource's own ext, the app's MIME
        // map, then Android's MimeTypeMap; if all are empty the name gets no extension.
        String ext = mediaResource.ext;
        if (TextUtils.isEmpty(ext)) {
            ext = MimeExtMap.getExtension(mediaResource.mimeType);
            if (TextUtils.isEmpty(ext)) {
                MimeTypeMap map = MimeTypeMap.getSingleton();
                ext = map.getExtensionFromMimeType(mediaResource.mimeType);
            }
        }
        String title = mediaResource.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = mediaResource.getKey();
        } else {
            byte[] titleBytes = title.getBytes();

            // The title is cut to its first 200 bytes in the default charset, then "_" and the key
            // are appended, so title "Clip", key "k1" and ext "mp4" become "Clip_k1.mp4" before
            // sanitizing.
            if (titleBytes.length > 200) { // 200 bytes
                byte[] truncate = copyBytes(titleBytes, 0, 200);
                title = new String(truncate);
            }
            title+="_"+mediaResource.getKey();
        }
        String fullTitle = FileSanitizer.sanitize(TextUtils.isEmpty(ext) ? title : String.format("%s.%s", title, ext));
        return getDownloadFile(context, fullTitle);
    }

    /**
     * Copies len bytes starting at begin into a new array; src must hold at least begin+len bytes.
     */
    private static byte[] copyBytes(byte[] src, int begin, int len) {
        byte[] dest = new byte[len];
        System.arraycopy(src, begin, dest, 0, dest.length);
        return dest;
    }

    @Override
    public UrlFetcher<MediaResource> getFetcher(MediaResource mediaResource) {
        // The fetcher is bound to the getter for the source of the resource's owning video.
        return new MediaResourceUrlFetcher(context, mediaResource.getKey(), mediaResource.getOwner().getSource());
    }

    public static class MediaResourceDownloaderFactory implements ResourceLoaderFactory<MediaResource, DownloadInfo> {

        @Override
        public DownloadHelper<MediaResource, DownloadInfo> createLoader(Context context, DownloadHelperContext content) {
            return new MediaResourceDownloader(context);
        }
    }
}
