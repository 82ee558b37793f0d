/*
 * Receives Xvideos video data from the injected page script and turns it into a Video. probeVideo
 * dumps the raw JSON to external storage when logging is on and parses it with parseVideoJson,
 * which builds Low and High resources through createMediaResource. It then fills in the page url
 * and passes the Video, or null on failure, to notifyResult. notFoundAnyVideo reports a failed
 * probe instead.
 */
package com.vd.vshining.video.xvideos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class XvideosJsBridge extends JsBridge {

    public XvideosJsBridge() {
        super("xv_handler");
    }

    /**
     * The extension is taken from the url only when the new resource has none, and the MIME type
     * is then looked up from that extension; every resource gets auto quality since the JSON gives
     * no numeric quality.
     */
    private MediaResource createMediaResource(Video video, String url, String name) {
        MediaResource mediaResource = new MediaResource(video);
        if (TextUtils.isEmpty(mediaResource.ext) && !TextUtils.isEmpty(url)) {
            mediaResource.ext = MimeTypeMap.getFileExtensionFromUrl(url);
        }
        mediaResource.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(mediaResource.ext));
        mediaResource.name = name;
        mediaResource.url = url;
        mediaResource.quality = VideoQuality.auto;
        return mediaResource;
    }

    // Dumps the probed JSON to external storage for debugging.
    private void saveJsonDebug(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Context context = AppContextHolder.getContext();
        // Without write permission nothing is written and no error is logged.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File sd = Environment.getExternalStorageDirectory();
        File appPath = new File(sd, "Video Downloader");
        if (!appPath.exists() && !appPath.mkdir()) {
            Logger.error("XvideosJsBrider", "DEBUGGER > failed to mkdir");
            return;
        }
        File logFile = new File(appPath, "xvideo_data.json");
        FileOutputStream out = null;
        try {
            // Opening with append false overwrites the previous dump, so the file only ever holds
            // the latest probe.
            out = new FileOutputStream(logFile, false);
            out.write(json.getBytes("utf-8"));
            Logger.verbose("XvideosJsBrider", "DEBUGGER > write json result to %s", logFile);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            // Closing in finally releases the stream even when the write fails.
            IoUtils.closeQuietly(out);
        }
    }

    private Video parseVideoJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Video video = new Video(VideoSource.xvideos);
        video.vid = jsonObject.optString("id");
        video.title = jsonObject.optString("title");
        video.thumbnailUrl = jsonObject.optString("thumb");
        String url_low = jsonObject.optString("url_low");
        if (!TextUtils.isEmpty(url_low)) {
            video.addResource(createMediaResource(video, url_low,"Low"));
        }
        String url_high = jsonObject.optString("url_high");
        if (!TextUtils.isEmpty(url_high)) {
            MediaResource mediaResource = createMediaResource(video, url_high, "High");
            video.addResource(mediaResource);
            // High is added after Low and becomes preferred; with only a low url, preferred is
            // left as the Video had it.
            video.preferred = mediaResource;
        }
        // A null resources list yields null, which probeVideo forwards to notifyResult as a
        // missing video.
        if (video.resources == null) {
            return null;
        }
        return video;
    }

    @JavascriptInterface
    public void notFoundAnyVideo(String url) {
        Logger.verbose("XvideosJsBrider", "notFoundAnyVideo url: %s", url);
        probeVideoFail(url);
    }

    @JavascriptInterface
    public void probeVideo(String url, String json, boolean multi) {
        Logger.info("XvideosJsBrider", "probeVideo json: " + json);
        if (Logger.isEnabled()) {
            saveJsonDebug(json);
        }

        try {
            Video video = parseVideoJson(json);
            // The page url fills watchLink and resInfoUrl only when parsing left watchLink empty,
            // and never for a null video.
            if (video != null && TextUtils.isEmpty(video.watchLink)) {
                video.watchLink = url;
                video.resInfoUrl = url;
            }
            notifyResult(url, video, multi);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(url, null, false);
        }
    }
}
