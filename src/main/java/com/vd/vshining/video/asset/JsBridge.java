/*
 * Java side of a WebView JavaScript bridge. Injected page scripts call the @JavascriptInterface
 * methods to report injection, log text, dump page source and report probe failures. Subclasses
 * override onInjected and call notifyResult to hand a Video to a weakly held VideoResultListener.
 * The tag, "appJavaHandler" by default, is exposed through getTag. The save methods write debug
 * copies of text to a "Video Downloader" folder on external storage. They do nothing when the text
 * is empty, when the write-storage permission is missing, or when the folder cannot be created.
 */
package com.vd.vshining.video.asset;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.base.utils.UrlUtils;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoResultListener;
import com.vd.vshining.video.VideoSource;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class JsBridge {
    private final String tag;
    /**
     * Held weakly so the bridge does not keep the listener alive; null means no listener is set.
     */
    private WeakReference<VideoResultListener> listener;

    public JsBridge() {
        this("appJavaHandler");
    }

    protected JsBridge(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Writes result as UTF-8 to "<source>_content.json", replacing any earlier file, with the name
     * taken from source's toString; I/O errors are logged and not thrown.
     */
    public void saveJson(VideoSource source, String result) {
        if (TextUtils.isEmpty(result))
            return;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContextHolder.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return;
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Video Downloader");
        if (!dataDir.exists()) {
            if (!dataDir.mkdir()) {
                Logger.error("JsBridger", "DEBUGGER > failed to mkdir");
                return;
            }
        }
        File bakFile = new File(dataDir, source + "_content.json");
        // 将json结果写入到本地文件, 方便调试
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bakFile, false);
            fos.write(result.getBytes("utf-8"));

            Logger.debug("JsBridger", "DEBUGGER > write json result to %s", bakFile);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    public void setListener(VideoResultListener listener) {
        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<>(listener);
        }
    }

    protected void onInjected(String url) {

    }

    protected void notifyResult(String pageUrl, Video result, boolean showDialog) {
        notifyResultWithFlags(pageUrl, result, showDialog, false);
    }

    protected void notifyResultWithFlags(String pageUrl, Video result, boolean showDialog,
                                         boolean pinned) {
        if (listener == null || (listener.get() == null))
            return;
        // The referent can be cleared by garbage collection between the two get calls, so the
        // value is checked again once it is held in lis.
        VideoResultListener lis = listener.get();
        if (lis != null) {
            lis.onVideoResult(pageUrl, result, false, showDialog, pinned);
        }
    }

    /**
     * Like saveJson, but writes "<source>_source.html" and first checks that the resulting path
     * stays inside the folder, since source can be any string derived from a page URL.
     */
    void saveSource(String source, String srcHtml) {
        if (TextUtils.isEmpty(srcHtml))
            return;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(AppContextHolder.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return;
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Video Downloader");
        if (!dataDir.exists()) {
            if (!dataDir.mkdir()) {
                Logger.error("JsBridger", "DEBUGGER > failed to mkdir");
                return;
            }
        }
        File bakFile = new File(dataDir, source + "_source.html");
        if (!isInsideDir(dataDir, bakFile)) {
            Logger.error("JsBridger", "DEBUGGER > invalid source name");
            return;
        }
        // 将整个srcHtml写入到本地文件, 方便调试
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bakFile, false);
            fos.write(srcHtml.getBytes("utf-8"));

            Logger.debug("JsBridger", "DEBUGGER > write source html to %s", bakFile);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments, so a source of "../x" gives a file
     * outside dir and returns false. The appended separator keeps a sibling such as "Video
     * Downloader2" from matching the prefix. If either path cannot be resolved, the result is
     * false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // for debugger, save source text to sdcard
    @JavascriptInterface
    public void debugOutputSource(String url, String string) {
        String source;
        try {
            // Any exception from the guess falls back to the name UrlUtils derives from the URL.
            source = VideoSource.guessSourceFromURL(url).toString();
        } catch (Exception e) {
            source = UrlUtils.toSourceName(url);
        }
        saveSource(source, string);
    }

    @JavascriptInterface
    public void injectSuccess(String url) {
        Logger.info("JsBridger", "injectSuccess url: %s", url);
        onInjected(url);
    }

    @JavascriptInterface
    public void log(String log) {
        Logger.info("JsBridger", log);
    }

    @JavascriptInterface
    public void onLoad(String html) {
        Logger.info("JsBridger", "onLoad url: %s", html);
    }

    @JavascriptInterface
    public void probeVideoFail(String html) {
        Logger.info("JsBridger", "probeVideoFail url: %s", html);
        // Reports the failure as a null Video, passing the argument as the page URL and asking for
        // no dialog.
        notifyResult(html, null, false);
    }

}
