/*
 * Parses the title/videos/image JSON produced by injected page script into a Video with a single
 * MP4 resource labelled HD at hd720. probeVideo reports the parsed Video, or null, through
 * notifyResult and also saves the raw JSON when debug logging is on; download instead starts a
 * download in the current activity. Both entry points route parsing through parseVideo and log its
 * exceptions rather than rethrowing them.
 */
package com.vd.vshining.video.toutiao;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.ActivityHolder;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class ToutiaoJsBridge extends JsBridge {

    public ToutiaoJsBridge() {
        super("tt_handler");
    }

    /**
     * Parse video data in json format.
     *
     * @param data Video data
     * @return A video or {@code null} if data is empty
     * @throws JSONException
     */
    private Video parseVideo(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject videoJson = new JSONObject(data);
        String title = videoJson.optString("title");
        String thumbUrl = videoJson.optString("image");
        // The "videos" value is read as one string and used directly as the media URL; quality and
        // name are fixed, not derived from the data.
        String media = videoJson.optString("videos");
        Video video = new Video(VideoSource.toutiao);
        video.title = title;
        video.thumbnailUrl = thumbUrl;
        MediaResource mr = new MediaResource(video);
        mr.setMimeType("video/mp4");
        mr.url = media;
        mr.quality = VideoQuality.hd720;
        mr.name = "HD";
        video.addResource(mr);
        return video;
    }

    @JavascriptInterface
    public void download(String videoJson) {
        Logger.debug("ToutiaoJSBridger", "videoJson:%s", videoJson);
        try {
            Video video = parseVideo(videoJson);
            // A download is started only while the current activity is not finishing.
            Activity activity = ActivityHolder.currentActivity();
            if (!activity.isFinishing()) {
                DownloadHelper.startDownload(activity, video);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Receives the title/videos/image JSON sent by toutiao.js
    @JavascriptInterface
    public void probeVideo(String url, String data, boolean force) {
        Logger.verbose("ToutiaoJSBridger", "probeVideo data: %s", data);
        if (Logger.isDebugEnabled()) {
            saveJson(VideoSource.toutiao, data);
        }
        try {
            Video video = parseVideo(data);
            // parseVideo sets no watch link, so the page URL is filled in here.
            if (video != null && TextUtils.isEmpty(video.watchLink)) {
                video.watchLink = url;
            }
            notifyResult(url, video, force);
        } catch (Exception e) {
            Logger.logException(e);
            // On failure the force flag is dropped and false is reported instead.
            notifyResult(url, null, false);
        }
    }
}
