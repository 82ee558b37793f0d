/*
 * Turns the JSON that the page script sends back for a liveleak page into a Video and reports it
 * through the base bridge's notify methods. probeVideo is the main entry: it saves the raw JSON to
 * external storage when debug logging is on, then parses the title, image and "videos" array into
 * one MediaResource per entry. Any parse failure is reported as a null video. notFoundAnyVideo
 * forwards the page URL to probeVideoFail, while notFound only logs.
 */
package com.vd.vshining.video.liveleak;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;

import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc liveleak JS调用Java
 */
public class LiveleakJsBridge extends JsBridge {

    /**
     * Passes the handler name "live_handler" to the base bridge.
     */
    public LiveleakJsBridge() {
        super("live_handler");
    }

    /**
     * 解析"videos"节点
     */
    private void parseResources(JSONArray videos, Video video) {
        // One try covers the whole loop, so a JSONException on entry i stops the loop and keeps
        // the resources already added for entries 0 to i-1.
        try {
            for (int i = 0; i < videos.length(); i++) {
                MediaResource mediaResource = new MediaResource(video);
                // Every resource is typed video/mp4, whatever the entry holds.
                mediaResource.setMimeType("video/mp4");

                JSONObject objectVideoInfo = videos.getJSONObject(i);
                // 只取url和label

                String url = objectVideoInfo.optString("url");
                // optString gives "" for a missing key, so a missing label skips the quality block
                // below.
                String label = objectVideoInfo.optString("label");
                mediaResource.url = url;
                mediaResource.name = label;
                // The first matching substring wins, checked in the order 360p, 720p, 1080p. For
                // example, "HD 720p" gives hd720, any other non-empty label gives medium, and an
                // empty label leaves quality as MediaResource sets it.
                if (!TextUtils.isEmpty(label)) {
                    if (label.contains("360p")) {
                        mediaResource.quality = VideoQuality.small;
                    } else if (label.contains("720p")) {
                        mediaResource.quality = VideoQuality.hd720;
                    } else if (label.contains("1080p")) {
                        mediaResource.quality = VideoQuality.hd1080;
                    } else {
                        mediaResource.quality = VideoQuality.medium;
                    }
                }
                video.addResource(mediaResource);
            }
        } catch (JSONException e) {
            Logger.printException(e);
        }
    }

    /**
     * 保存调试json
     */
    private void saveDebugJson(String json) {
        // A null or empty payload writes nothing.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Without the external-storage write permission, the method returns silently and the debug
        // dump is skipped.
        Context context = AppContextHolder.getContext();
        // 检查权限
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        File dataDir = new File(Environment.getExternalStorageDirectory(), "Video Downloader");
        // mkdir creates only the last directory level, so it fails and returns if the storage root
        // is missing.
        if (!dataDir.exists() && !dataDir.mkdir()) {
            Logger.error("LiveleakJsBridger", "DEBUGGER > failed to mkdir");
            return;
        }

        FileOutputStream outputStream = null;
        File jsonFile = new File(dataDir, "liveleak_data.json");
        try {
            // Append is false, so each probe overwrites the file and only the latest payload is
            // kept.
            outputStream = new FileOutputStream(jsonFile, false);
            outputStream.write(json.getBytes("utf-8"));
            Logger.debug("LiveleakJsBridger", "DEBUGGER > write json result to %s", jsonFile);
        } catch (IOException e) {
            Logger.printException(e);
        } finally {
            // Runs after both success and IOException. The stream is still null if the
            // FileOutputStream constructor threw.
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * 从js解析得到的json中获取Video
     *
     * @param data json字符串
     * @return 视频对象
     */
    private Video parseVideo(String data) throws JSONException {
        // new JSONObject throws JSONException on malformed input. Missing "title" or "image"
        // become "".
        Video video = new Video(VideoSource.liveleak);
        JSONObject object = new JSONObject(data);
        String title = object.optString("title");
        String poster = object.optString("image");
        video.title = title;
        video.thumbnailUrl = poster;
        // optJSONArray returns null when "videos" is absent or not an array. videos.length() then
        // throws NullPointerException, which parseResources does not catch, so probeVideo's catch
        // reports a null video.
        JSONArray videos = object.optJSONArray("videos");
        parseResources(videos, video);
        return video;
    }

    /**
     * liveleak没解析到
     */
    @JavascriptInterface
    public void notFound() {
        Logger.info("LiveleakJsBridger", "notFound");
    }

    /**
     * liveleak失败
     */
    @JavascriptInterface
    public void notFoundAnyVideo(String url) {
        // Delegates the failure report for this page URL to the base class.
        Logger.debug("LiveleakJsBridger", "notFoundAnyVideo url: %s", url);
        probeVideoFail(url);
    }

    @JavascriptInterface
    public void probeVideo(String url, String json, boolean isLast) {
        Logger.info("LiveleakJsBridger", "probeVideo json: " + json);
        // The dump happens before parsing, so payloads that fail to parse are still written.
        if (Logger.isDebug()) {
            saveDebugJson(json);
        }
        try {
            Video video = parseVideo(json);
            // The page URL becomes the watch link only when the parsed video has none.
            if (video != null && TextUtils.isEmpty(video.watchLink)) {
                video.watchLink = url;
            }
            // isLast is passed through unchanged from the script.
            notifyResult(url, video, isLast);
        } catch (Exception e) {
            Logger.printException(e);
            // A failed parse is always reported with a null video and isLast false, whatever the
            // script passed.
            notifyResult(url, null, false);
        }
    }

}
